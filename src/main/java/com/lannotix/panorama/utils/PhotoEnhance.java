package com.lannotix.panorama.utils;

/** Photo enhancement; CompositeV50Activity keeps a field of this type but applies none. */
public class PhotoEnhance {
}
