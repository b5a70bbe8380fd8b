package app.impl;

import app.util.CodecUtils;

/**
 * A handler that a posted task hands a CodecUtils value to (TaskRunner kind 0).
 */
public interface CodecHandler {

    void handle(CodecUtils value);
}
