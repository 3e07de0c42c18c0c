package com.bytedance;

/**
 * Pangle SDK stand-in: marks the SDK's methods that its build protects; it has no effect here.
 */
public @interface JProtect {
}
