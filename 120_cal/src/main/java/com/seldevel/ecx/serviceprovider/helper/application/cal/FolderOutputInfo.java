package com.seldevel.ecx.serviceprovider.helper.application.cal;

public class FolderOutputInfo {
}
