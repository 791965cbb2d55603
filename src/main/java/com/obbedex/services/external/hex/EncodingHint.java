/*
 * Lists the option keys that can be given to a barcode encoder, two of them deprecated.
 */
package com.obbedex.services.external.hex;

/**
 * Hints that control barcode encoding.
 */
public enum EncodingHint {

  ERROR_CORRECTION,

  CHARACTER_SET,

  DATA_MATRIX_SHAPE,

  @Deprecated
  MIN_SIZE,

  @Deprecated
  MAX_SIZE,

  MARGIN,

  PDF417_COMPACT,

  PDF417_COMPACTION,

  AZTEC_LAYERS,

  QR_VERSION,
}
