package com.seldevel.ecx.serviceprovider.protection.catalog;

public class ProtectionResult {
}
