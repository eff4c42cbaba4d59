package com.seldevel.ecx.serviceprovider.recovery.common.logger.impl;

import com.syncsort.dp.xsb.commons.LogUtil;

/**
 * A message key (a message enum or its name) with its arguments; the text is looked up when the
 * message is shown.
 */
public class MessageKeyArgs {
    private final Object key;
    private final Object[] args;

    public MessageKeyArgs(Object key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public Object getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return LogUtil.getMessage(null, key, args);
    }
}
