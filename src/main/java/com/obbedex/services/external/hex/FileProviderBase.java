package com.obbedex.services.external.hex;

import androidx.core.content.FileProvider;

/**
 * 升级包安装用的 FileProvider（androidx），getUriForFile(context, authority, file) 由它提供
 */
public class FileProviderBase extends FileProvider {
}
