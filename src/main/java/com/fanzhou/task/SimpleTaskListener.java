/*
 * A TaskListener that keeps all three callbacks as no-ops.
 */
package com.fanzhou.task;

public class SimpleTaskListener extends TaskListener {
}
