package com.prisatix.adapter;

/**
 * Product-detail picture list. The detail screen only declares a field of this type and never
 * builds one, so nothing more is needed.
 */
public class ProImageAdapter {
}
