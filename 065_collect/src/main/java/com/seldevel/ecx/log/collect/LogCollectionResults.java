/*
 * Placeholder type for log collection results; it declares no members.
 */
package com.seldevel.ecx.log.collect;

public class LogCollectionResults {
}
