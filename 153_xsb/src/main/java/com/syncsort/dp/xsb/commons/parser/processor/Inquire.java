package com.syncsort.dp.xsb.commons.parser.processor;

/** Output of an inquire command; read like a task. */
public class Inquire extends Task {
}
