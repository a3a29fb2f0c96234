package com.quanora.kepler.exception;

/** A config or checksum problem of a module; shown as "初始化异常，请重试". */
public class KeplerModuleException extends KeplerException {
    public KeplerModuleException(String message) {
        super(message);
    }
}
