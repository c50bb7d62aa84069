package com.ds.dto;

/**
 * Declares no members, so callers have nothing to use on it.
 */
public class NetType {
}
