package com.seldario.model;

/**
 * Reply of updateLikeStatus. The app reads its status and msg from the JSON itself.
 */
public class MainLikeDislikeResponce {
}
