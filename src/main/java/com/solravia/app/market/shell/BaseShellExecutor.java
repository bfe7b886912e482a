/*
 * Command-runner base; isEnabled returns true unless a subclass overrides it.
 */
package com.solravia.app.market.shell;

import com.solravia.app.market.shell.impl.CommandRunner;

public abstract class BaseShellExecutor implements CommandRunner {
	public boolean isEnabled() {
		return true;
	}
}
