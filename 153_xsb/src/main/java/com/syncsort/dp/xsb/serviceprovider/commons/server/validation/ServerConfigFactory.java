package com.syncsort.dp.xsb.serviceprovider.commons.server.validation;

public class ServerConfigFactory {
}
