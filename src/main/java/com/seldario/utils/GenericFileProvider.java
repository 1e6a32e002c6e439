/*
 * FileProvider subclass that adds no behaviour, giving a separate provider class.
 */
package com.seldario.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
