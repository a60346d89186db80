/*
 * Portal stand-in for the portal's OSGi framework: an embedded Apache Felix whose system bundle
 * is the registry in which the portal's utilities (SystemBundleUtil, Snapshot, ServiceTrackerMap)
 * find the services of the stand-in and of the module. release.portal.api names this class in its
 * META-INF/services.
 */
package com.liferay.portal.module.util;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

import portal.State;

public class SystemBundleProviderImpl implements SystemBundleProvider {

	public static void stop() throws Exception {
		_felix.stop();
		_felix.waitForStop(0);
	}

	@Override
	public Bundle getSystemBundle() {
		return _felix;
	}

	private static Felix _start() {
		Map<String, Object> configuration = new HashMap<>();

		configuration.put("org.osgi.framework.storage", State.DIR + "/felix");
		configuration.put("org.osgi.framework.storage.clean", "onFirstInit");

		Felix felix = new Felix(configuration);

		try {
			felix.start();
		}
		catch (BundleException bundleException) {
			throw new IllegalStateException(bundleException);
		}

		return felix;
	}

	private static final Felix _felix = _start();

}
