/*
 * Portal stand-in for the portal services that the portlets reach through the request: Portal
 * (the current HTTP request and response, uploads, redirects), Props, Language (the module's
 * content/Language.properties), Localization (localized preference values), JSONFactory (over
 * org.json), HtmlParser (jsoup), MimeTypes, File, PortletPreferences kept between runs,
 * PortletPreferencesFactory, PortletConfigFactory and ItemSelector.
 */
package portal;

import com.liferay.item.selector.ItemSelectorCriterion;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.RequestBackedPortletURLFactory;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortalContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletPreferences;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderURL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.MimeResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.jsoup.Jsoup;

public class Web {

	public static final String[] LANGUAGE_IDS = {"en_US", "es_ES"};

	public static class FileImpl {

		public File createTempFile(InputStream inputStream) throws IOException {
			File file = File.createTempFile("portal", null, State.DIR);

			Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);

			return file;
		}

		public String getExtension(String fileName) {
			int index = fileName.lastIndexOf('.');

			return (index < 0) ? "" : fileName.substring(index + 1).toLowerCase();
		}

	}

	public static class HtmlParser {

		public String extractText(String html) {
			return Jsoup.parse(html).text();
		}

	}

	public static class ItemSelector {

		public PortletURL getItemSelectorURL(
			RequestBackedPortletURLFactory requestBackedPortletURLFactory, String itemSelectedEventName,
			ItemSelectorCriterion[] itemSelectorCriteria) {

			PortletURL portletURL = new MockRenderURL(new MockPortalContext(), MimeResponse.Copy.NONE);

			portletURL.setParameter("itemSelectedEventName", itemSelectedEventName);

			for (ItemSelectorCriterion itemSelectorCriterion : itemSelectorCriteria) {
				portletURL.setParameter("criterion", itemSelectorCriterion.getClass().getName());
			}

			return portletURL;
		}

	}

	public static class JSONFactory {

		public JSONObject createJSONObject(String json) throws JSONException {
			try {
				return StandIn.of(JSONObject.class, new Json(new org.json.JSONObject(json)));
			}
			catch (org.json.JSONException jsonException) {
				throw new JSONException(jsonException);
			}
		}

	}

	/** A JSON object or array, read the portal's way: a missing or other-typed value reads as empty. */
	public static class Json {

		public Json getJSONObject(int index) {
			return new Json(((JSONArray)_value).optJSONObject(index));
		}

		public Json getJSONArray(String key) {
			JSONArray jsonArray = ((org.json.JSONObject)_value).optJSONArray(key);

			return (jsonArray == null) ? null : new Json(jsonArray);
		}

		public int getInt(String key) {
			return ((org.json.JSONObject)_value).optInt(key);
		}

		public long getLong(String key) {
			return ((org.json.JSONObject)_value).optLong(key);
		}

		public String getString(String key) {
			return ((org.json.JSONObject)_value).optString(key);
		}

		public boolean has(String key) {
			return ((org.json.JSONObject)_value).has(key);
		}

		public int length() {
			return ((JSONArray)_value).length();
		}

		@Override
		public String toString() {
			return _value.toString();
		}

		private Json(Object value) {
			_value = value;
		}

		private final Object _value;

	}

	public static class Language {

		public String get(HttpServletRequest httpServletRequest, String key) {
			return get(httpServletRequest.getLocale(), key);
		}

		public String get(Locale locale, String key) {
			ResourceBundle resourceBundle = ResourceBundle.getBundle("content.Language", locale);

			return resourceBundle.containsKey(key) ? resourceBundle.getString(key) : key;
		}

	}

	/** Localized values kept as the portal does: name_languageId, and as XML with one element per language. */
	public static class Localization {

		public String getLocalization(String xml, String requestedLanguageId) {
			String value = _value(xml, requestedLanguageId);

			return (value != null) ? value : _value(xml, LANGUAGE_IDS[0]);
		}

		public String getLocalizationXmlFromPreferences(
			PortletPreferences preferences, PortletRequest portletRequest, String parameter) {

			StringBuilder sb = new StringBuilder("<root default-locale=\"" + LANGUAGE_IDS[0] + "\">");

			for (String languageId : LANGUAGE_IDS) {
				String name = parameter + "_" + languageId;
				String value = ParamUtil.getString(portletRequest, name, preferences.getValue(name, null));

				if (value != null) {
					sb.append("<" + parameter + " language-id=\"" + languageId + "\">" + HtmlUtil.escape(value));
					sb.append("</" + parameter + ">");
				}
			}

			return sb.append("</root>").toString();
		}

		public void setLocalizedPreferencesValues(
				PortletRequest portletRequest, PortletPreferences preferences, String parameter)
			throws ReadOnlyException {

			for (String languageId : LANGUAGE_IDS) {
				String name = parameter + "_" + languageId;

				preferences.setValue(name, ParamUtil.getString(portletRequest, name));
			}
		}

		private String _value(String xml, String languageId) {
			Matcher matcher = Pattern.compile(
				"<(\\w+) language-id=\"" + languageId + "\">(.*?)</\\1>", Pattern.DOTALL).matcher(xml);

			return matcher.find() ? HtmlUtil.unescape(matcher.group(2)) : null;
		}

	}

	public static class MimeTypes {

		/**
		 * Guesses from the file name alone in this stub, whereas the portal's MimeTypes also
		 * inspects the file's content.
		 */
		public String getContentType(File file) {
			String contentType = URLConnection.guessContentTypeFromName(file.getName());

			return (contentType != null) ? contentType : "application/octet-stream";
		}

	}

	public static class Portal {

		/**
		 * Empty in this stub, so nothing is carried over, unlike the portal, which copies the
		 * action request's parameters into the response's render parameters.
		 */
		public void copyRequestParameters(ActionRequest actionRequest, ActionResponse actionResponse) {
		}

		/** The URL when it stays on this portal, else null. */
		public String escapeRedirect(String url) {
			if ((url == null) || !url.matches("(?s)(//|\\w+:).*") || url.startsWith(Site.PORTAL_URL + "/")) {
				return url;
			}

			return null;
		}

		/**
		 * The portlet request argument is ignored in this stub and the request of the current run
		 * is returned, whereas the portal gives the servlet request behind the portlet request
		 * passed in.
		 */
		public HttpServletRequest getHttpServletRequest(PortletRequest portletRequest) {
			return Start.request.httpServletRequest;
		}

		public HttpServletResponse getHttpServletResponse(PortletResponse portletResponse) {
			return Start.request.httpServletResponse;
		}

		public String getPortletTitle(PortletRequest portletRequest) {
			return LanguageUtil.get(portletRequest.getLocale(), "javax.portlet.title." + getPortletId(portletRequest));
		}

		public LiferayPortletRequest getLiferayPortletRequest(PortletRequest portletRequest) {
			ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

			return StandIn.bean(
				LiferayPortletRequest.class, "portletName", getPortletId(portletRequest), "plid",
				themeDisplay.getPlid());
		}

		/**
		 * Returns its argument as it is in this stub, whereas the portal unwraps it down to the
		 * servlet request the container first handed in.
		 */
		public HttpServletRequest getOriginalServletRequest(HttpServletRequest httpServletRequest) {
			return httpServletRequest;
		}

		public String getPortletId(PortletRequest portletRequest) {
			return (String)portletRequest.getAttribute(WebKeys.PORTLET_ID);
		}

		public UploadPortletRequest getUploadPortletRequest(PortletRequest portletRequest) {
			return StandIn.of(UploadPortletRequest.class, new Uploads(Start.request.uploads));
		}

	}

	public static class PortletConfigFactory {

		public PortletConfig create(Portlet portlet, ServletContext servletContext) {
			return Start.portletConfigs.get(portlet.getPortletId());
		}

	}

	/** The preferences of one portlet, kept between runs. */
	public static class Preferences extends MockPortletPreferences {

		public Preferences(String portletId) throws ReadOnlyException {
			_key = "preferences." + portletId;

			String json = State.get(_key);

			if (json != null) {
				org.json.JSONObject jsonObject = new org.json.JSONObject(json);

				for (String name : jsonObject.keySet()) {
					JSONArray jsonArray = jsonObject.getJSONArray(name);
					String[] values = new String[jsonArray.length()];

					for (int i = 0; i < values.length; i++) {
						values[i] = jsonArray.getString(i);
					}

					setValues(name, values);
				}
			}
		}

		@Override
		public void store() {
			State.set(_key, toString());
		}

		@Override
		public String toString() {
			return new org.json.JSONObject(getMap()).toString();
		}

		private final String _key;

	}

	public static class PreferencesFactory {

		public PortletPreferences getPortletSetup(PortletRequest portletRequest, String portletId) {
			return Start.preferences.get(portletId);
		}

	}

	public static class Props {

		/**
		 * Reads JVM system properties in this stub, unlike the portal, which reads its own portal
		 * properties.
		 */
		public String get(String key) {
			return System.getProperty(key);
		}

	}

	public static class Uploads {

		public File getFile(String name) {
			return _files.get(name);
		}

		public String getFileName(String name) {
			File file = _files.get(name);

			return (file == null) ? null : file.getName();
		}

		private Uploads(Map<String, File> files) {
			_files = files;
		}

		private final Map<String, File> _files;

	}

}
