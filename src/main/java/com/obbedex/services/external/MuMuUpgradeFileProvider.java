/*
 * Adds no members; all behaviour comes from FileProviderBase.
 */
package com.obbedex.services.external;

import com.obbedex.services.external.hex.FileProviderBase;

public class MuMuUpgradeFileProvider extends FileProviderBase {
}
