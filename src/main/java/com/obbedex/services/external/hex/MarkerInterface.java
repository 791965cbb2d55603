package com.obbedex.services.external.hex;

public interface MarkerInterface {
}
