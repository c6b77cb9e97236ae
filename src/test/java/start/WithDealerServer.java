package start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import dealerserver.DealerServer;

/**
 * Robolectric with the dealer-server stand-in running in the same JVM. The stand-in's classes stay
 * outside Robolectric's sandboxes, so there is one server, whatever the test's configuration.
 */
public class WithDealerServer extends RobolectricTestRunner {

	public WithDealerServer(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Started once per runner, before any sandbox; if it fails the class does not run.
			DealerServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The package is loaded outside the sandboxes, so all of them share one copy of its
		// classes.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("dealerserver").build();
	}
}
