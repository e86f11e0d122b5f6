/*
 * Subclass of the androidx FileProvider that adds no behaviour of its own.
 */
package com.renlalia.wanyoucloud.wanyoucloudid;

import androidx.core.content.FileProvider;

public class ImageFileProvider extends FileProvider {
}
