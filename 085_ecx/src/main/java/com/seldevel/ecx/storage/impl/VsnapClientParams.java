package com.seldevel.ecx.storage.impl;

/**
 * Parameters for opening a vSnap client connection. VsnapStorageProvider.createConnection takes
 * them but ignores them and returns its cached client, so nothing is read from here.
 */
public class VsnapClientParams {
}
