/*
 * The portal's start, stood in: deploys the bundle's components the way the portal does, with the
 * portal's services stood in by this folder, then reads one request a line from standard input
 * (PORTLET[@/page] PHASE NAME [key=value ...], see README.md), dispatches it to the portlet and
 * prints what the portal would show.
 */
package portal;

import com.liferay.application.list.PanelApp;
import com.liferay.application.list.PanelAppRegistry;
import com.liferay.captcha.provider.CaptchaProvider;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.item.selector.ItemSelector;
import com.liferay.mail.kernel.service.MailService;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.module.util.SystemBundleUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.PortletBag;
import com.liferay.portal.kernel.portlet.PortletBagPool;
import com.liferay.portal.kernel.portlet.PortletConfigFactory;
import com.liferay.portal.kernel.portlet.PortletConfigFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepository;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.EmailAddressLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.service.UserGroupLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.template.TemplateManager;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.HtmlParser;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.MimeTypes;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.module.util.SystemBundleProviderImpl;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortalContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletConfig;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletSession;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;
import javax.servlet.ServletContext;

import org.hsqldb.jdbc.JDBCDataSource;
import org.osgi.framework.BundleContext;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class Start {

	/** The request being dispatched, as the portal's own objects see it. */
	public static class Request {

		public MockHttpServletRequest httpServletRequest;
		public MockHttpServletResponse httpServletResponse = new MockHttpServletResponse();
		public Map<String, File> uploads = new HashMap<>();

	}

	/** The visitor's session, which lasts for the whole input. */
	public static final MockHttpSession httpSession = new MockHttpSession();

	public static final Map<String, PortletConfig> portletConfigs = new HashMap<>();

	public static final Map<String, PortletPreferences> preferences = new HashMap<>();

	public static Request request;

	public static void main(String[] args) throws Exception {
		Start start = new Start();

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);

				try {
					start.dispatch(line);
				}
				catch (Exception exception) {
					System.out.println("  failed: " + exception);
				}
			}
		}

		start.stop();
	}

	public Start() throws Exception {
		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:file:" + State.DIR + "/db/portal;hsqldb.write_delay=false");
		dataSource.setUser("SA");

		new InfrastructureUtil().setDataSource(dataSource);

		// Each utility gets a StandIn proxy of its interface. A method that the object behind it
		// lacks throws UnsupportedOperationException when called, whereas the portal installs full
		// implementations.
		new FileUtil().setFile(StandIn.of(com.liferay.portal.kernel.util.File.class, new Web.FileImpl()));
		new JSONFactoryUtil().setJSONFactory(StandIn.of(JSONFactory.class, new Web.JSONFactory()));
		new LanguageUtil().setLanguage(StandIn.of(Language.class, new Web.Language()));
		new LocalizationUtil().setLocalization(StandIn.of(Localization.class, new Web.Localization()));
		new MailServiceUtil().setService(StandIn.of(MailService.class, new Mail()));
		new PortalUtil().setPortal(StandIn.of(Portal.class, new Web.Portal()));
		new PortletConfigFactoryUtil().setPortletConfigFactory(
			StandIn.of(PortletConfigFactory.class, new Web.PortletConfigFactory()));
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			StandIn.of(PortletPreferencesFactory.class, new Web.PreferencesFactory()));
		PropsUtil.setProps(StandIn.of(Props.class, new Web.Props()));

		ClassNameLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.ClassNameLocalService.class, new Site.ClassNameLocalService()));
		CounterLocalServiceUtil.setService(
			StandIn.of(com.liferay.counter.kernel.service.CounterLocalService.class, new Site.CounterLocalService()));
		DLFileEntryLocalServiceUtil.setService(
			StandIn.of(
				com.liferay.document.library.kernel.service.DLFileEntryLocalService.class,
				new Documents.DLFileEntryLocalService()));
		EmailAddressLocalServiceUtil.setService(
			StandIn.of(
				com.liferay.portal.kernel.service.EmailAddressLocalService.class, new Site.EmailAddressLocalService()));
		GroupLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.GroupLocalService.class, new Site.GroupLocalService()));
		LayoutLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.LayoutLocalService.class, new Site.LayoutLocalService()));
		PortletLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.PortletLocalService.class, new Site.PortletLocalService()));
		UserGroupLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.UserGroupLocalService.class, new Site.UserGroupLocalService()));
		UserLocalServiceUtil.setService(
			StandIn.of(com.liferay.portal.kernel.service.UserLocalService.class, new Site.UserLocalService()));

		BundleContext bundleContext = SystemBundleUtil.getBundleContext();

		_register(bundleContext, CaptchaProvider.class, new Captchas());
		_register(bundleContext, HtmlParser.class, new Web.HtmlParser());
		_register(bundleContext, ItemSelector.class, new Web.ItemSelector());
		_register(bundleContext, MimeTypes.class, new Web.MimeTypes());
		_register(bundleContext, PortletFileRepository.class, new Documents.PortletFileRepository());
		_register(bundleContext, TemplateManager.class, new Templates(), "language.type", "vm");
		bundleContext.registerService(
			com.liferay.portal.kernel.model.Portlet.class, Site.portlet("contactadmin"),
			new Hashtable<>(Map.of("javax.portlet.name", "contactadmin")));

		Field field = PanelAppRegistry.class.getDeclaredField("_portletLocalService");

		field.setAccessible(true);
		// The registry is wired and activated by reflection here, doing by hand the reference
		// injection and activate call that the portal's DS runtime performs.
		field.set(_panelAppRegistry, PortletLocalServiceUtil.getService());

		Method method = PanelAppRegistry.class.getDeclaredMethod("activate", BundleContext.class);

		method.setAccessible(true);
		method.invoke(_panelAppRegistry, bundleContext);

		_portletContext = new MockPortletContext("classpath:META-INF/resources", new DefaultResourceLoader()) {

			/** The resources below path, folders ending in / as the portal gives them. */
			@Override
			public Set<String> getResourcePaths(String path) {
				Set<String> paths = new HashSet<>();

				for (String resourcePath : super.getResourcePaths(path)) {
					paths.add(resourcePath + (new File(getRealPath(resourcePath)).isDirectory() ? "/" : ""));
				}

				return paths;
			}

		};
		_servletContext = new MockServletContext("classpath:META-INF/resources");

		for (Map.Entry<Object, Hashtable<String, Object>> entry : Components.deploy(bundleContext).entrySet()) {
			Object component = entry.getKey();
			Hashtable<String, Object> properties = entry.getValue();
			String portletName = (String)properties.get("javax.portlet.name");

			if (component instanceof ConfigurationAction) {
				_configurationActions.put(portletName, (ConfigurationAction)component);
			}
			else if (component instanceof GenericPortlet) {
				Config config = new Config(_portletContext, portletName);

				properties.forEach(
					(key, value) -> {
						if (key.startsWith("javax.portlet.init-param.")) {
							config.addInitParameter(key.substring("javax.portlet.init-param.".length()), (String)value);
						}
					});

				LiferayPortletConfig portletConfig = StandIn.of(LiferayPortletConfig.class, config);

				((GenericPortlet)component).init(portletConfig);

				_portlets.put(portletName, (GenericPortlet)component);
				portletConfigs.put(portletName, portletConfig);
				preferences.put(portletName, new Web.Preferences(portletName));
				// The bag answers only getServletContext; any other getter throws here, whereas
				// the portal's bag answers them.
				PortletBagPool.put(portletName, StandIn.bean(PortletBag.class, "servletContext", _servletContext));
			}
			else if (component instanceof PanelApp) {
				_panelApps.put((PanelApp)component, properties);
			}
		}
	}

	/** The portlet's config as the portal hands it: a LiferayPortletConfig that knows its portlet. */
	public static class Config extends MockPortletConfig {

		public Config(PortletContext portletContext, String portletName) {
			super(portletContext, portletName);
		}

		public String getPortletId() {
			return getPortletName();
		}

	}

	public void dispatch(String line) throws Exception {
		List<String> tokens = new ArrayList<>();
		Matcher matcher = Pattern.compile("([^\\s\"]|\"[^\"]*\")+").matcher(line);

		while (matcher.find()) {
			tokens.add(matcher.group().replace("\"", ""));
		}

		String[] target = tokens.get(0).split("@", 2);
		String portletId = target[0];
		String phase = tokens.get(1);
		String name = tokens.get(2);

		// The user comes from the portlet id and phase, not from a login. Every portlet but
		// contactweb, and any config request, runs as the site administrator on the control panel;
		// the others run as the guest on the named page, or on Home when none is named.
		boolean admin = !portletId.equals("contactweb") || phase.equals("config");

		Layout layout = admin ? Site.CONTROL_PANEL : (target.length > 1) ? Site.page(target[1]) : Site.PAGES.get(0);

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(Site.COMPANY);
		themeDisplay.setLanguageId("en_US");
		themeDisplay.setLayout(layout);
		// Locale en_US and time zone UTC are fixed for every request, whereas the portal takes
		// them from the user and the site.
		themeDisplay.setLocale(Locale.US);
		themeDisplay.setPathFriendlyURLPublic("/web");
		themeDisplay.setPermissionChecker(StandIn.of(PermissionChecker.class, new Site.PermissionChecker()));
		themeDisplay.setPlid(layout.getPlid());
		themeDisplay.setPortalURL(Site.PORTAL_URL);
		themeDisplay.setScopeGroupId(Site.GROUP_ID);
		themeDisplay.setTimeZone(TimeZone.getTimeZone("UTC"));
		themeDisplay.setUser(admin ? Site.ADMIN : Site.GUEST);

		request = new Request();

		request.httpServletRequest = new MockHttpServletRequest(_servletContext);

		request.httpServletRequest.setSession(httpSession);
		request.httpServletRequest.addPreferredLocale(Locale.US);
		request.httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		request.httpServletRequest.setAttribute("CTX", _servletContext);

		MockPortletRequest portletRequest =
			phase.equals("render") ? new MockRenderRequest(_portalContext, _portletContext) :
			phase.equals("resource") ? new MockResourceRequest(_portalContext, _portletContext) :
			new MockActionRequest(_portalContext, _portletContext);

		// One MockPortletSession serves every portlet, so portlet-scoped attributes are shared
		// between portlets, unlike the portal, where portlet scope belongs to a single portlet
		// window.
		portletRequest.setSession(_portletSession);
		portletRequest.setPreferences(preferences.get(portletId));
		portletRequest.addPreferredLocale(Locale.US);
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setAttribute(WebKeys.PORTLET_ID, phase.equals("config") ? "portletconfiguration" : portletId);
		portletRequest.setAttribute("javax.portlet.config", portletConfigs.get(portletId));

		if (phase.equals("config")) {
			_addParameter(portletRequest, "portletResource", portletId);
		}

		for (String token : tokens.subList(3, tokens.size())) {
			String[] parameter = token.split("=", 2);

			// A value starting with @ names a local file, kept in request.uploads without the @,
			// instead of arriving as a multipart upload as it would in the portal.
			if (parameter[1].startsWith("@")) {
				request.uploads.put(parameter[0], new File(parameter[1].substring(1)));
			}
			else {
				_addParameter(portletRequest, parameter[0], parameter[1]);
			}
		}

		if (phase.equals("render")) {
			MockRenderResponse renderResponse = new MockRenderResponse();

			_portlets.get(portletId).render((MockRenderRequest)portletRequest, renderResponse);

			// The JSP is not run: only the path the portlet included is printed, whereas the
			// portal would render the page.
			_print("jsp", renderResponse.getIncludedUrl());
		}
		else if (phase.equals("action")) {
			MockActionResponse actionResponse = new MockActionResponse();

			_addParameter(portletRequest, "javax.portlet.action", name);

			_portlets.get(portletId).processAction((MockActionRequest)portletRequest, actionResponse);

			_print("redirect", actionResponse.getRedirectedUrl());
		}
		else if (phase.equals("resource")) {
			MockResourceResponse resourceResponse = new MockResourceResponse();

			((MockResourceRequest)portletRequest).setResourceID(name);

			_portlets.get(portletId).serveResource((MockResourceRequest)portletRequest, resourceResponse);

			_print("file", resourceResponse.getProperty("Content-Disposition"));
			_print(resourceResponse.getContentType(), resourceResponse.getContentAsByteArray());
			_print(request.httpServletResponse.getContentType(), request.httpServletResponse.getContentAsByteArray());
		}
		else if (phase.equals("config") && name.equals("include")) {
			_configurationActions.get(portletId).include(
				portletConfigs.get(portletId), request.httpServletRequest, request.httpServletResponse);

			_print("itemSelectorURL", request.httpServletRequest.getAttribute("itemSelectorURL"));
			_print("jsp", request.httpServletResponse.getIncludedUrl());
		}
		else if (phase.equals("config")) {
			MockActionResponse actionResponse = new MockActionResponse();

			_configurationActions.get(portletId).processAction(
				portletConfigs.get(portletId), (MockActionRequest)portletRequest, actionResponse);

			_print("preferences", preferences.get(portletId));
			_print("redirect", actionResponse.getRedirectedUrl());
		}

		else if (phase.equals("panel")) {
			for (Map.Entry<PanelApp, Hashtable<String, Object>> entry : _panelApps.entrySet()) {
				String category = (String)entry.getValue().get("panel.category.key");

				System.out.println(
					"  panel app: category=" + category + " order=" + entry.getValue().get("panel.app.order") +
						" portlet=" + entry.getKey().getPortletId() + " shows=" +
							_panelAppRegistry.getPanelApps(
								category, themeDisplay.getPermissionChecker(), Site.GROUP).contains(entry.getKey()));
			}
		}

		if (!SessionErrors.isEmpty(portletRequest)) {
			_print("errors", SessionErrors.keySet(portletRequest));

			SessionErrors.clear(portletRequest);
		}
	}

	public void stop() throws Exception {
		try (Connection connection = InfrastructureUtil.getDataSource().getConnection()) {
			connection.createStatement().execute("SHUTDOWN");
		}

		SystemBundleProviderImpl.stop();
	}

	private static void _print(String label, Object value) throws Exception {
		if (value instanceof byte[]) {
			byte[] bytes = (byte[])value;

			if (bytes.length == 0) {
				return;
			}

			if (label.startsWith("text") || label.startsWith("application/text")) {
				value = "\n" + new String(bytes, StandardCharsets.UTF_8);
			}
			else {
				File file = new File(State.DIR, "served/" + State.increment("served") + "." + label.replaceAll(".*/", ""));

				file.getParentFile().mkdirs();
				Files.write(file.toPath(), bytes);

				value = bytes.length + " bytes saved to " + file.getPath();
			}
		}

		if (value != null) {
			System.out.println("  " + label + ": " + value);
		}
	}

	private void _addParameter(MockPortletRequest portletRequest, String name, String value) {
		String[] values = portletRequest.getParameterValues(name);

		values = (values == null) ? new String[] {value} : com.liferay.portal.kernel.util.ArrayUtil.append(values, value);

		portletRequest.setParameter(name, values);
		request.httpServletRequest.setParameter(name, values);
	}

	private <T> void _register(BundleContext bundleContext, Class<T> type, Object target, String... properties) {
		Hashtable<String, Object> dictionary = new Hashtable<>();

		for (int i = 0; i < properties.length; i += 2) {
			dictionary.put(properties[i], properties[i + 1]);
		}

		bundleContext.registerService(type, StandIn.of(type, target), dictionary);
	}

	private final Map<String, ConfigurationAction> _configurationActions = new HashMap<>();
	private final Map<PanelApp, Hashtable<String, Object>> _panelApps = new HashMap<>();
	private final PanelAppRegistry _panelAppRegistry = new PanelAppRegistry();
	private final MockPortalContext _portalContext = new MockPortalContext();
	private final MockPortletContext _portletContext;
	private final MockPortletSession _portletSession = new MockPortletSession();
	private final Map<String, GenericPortlet> _portlets = new HashMap<>();
	private final ServletContext _servletContext;

}
