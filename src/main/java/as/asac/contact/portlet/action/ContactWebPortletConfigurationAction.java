/*
 * Configuration screen and save handler for the contactweb portlet. Before the configuration page
 * is rendered, include builds an item selector URL for picking images returned as file entries and
 * puts it on the request. On submit, processAction writes two localized preferences to the
 * configured portlet's setup, but only when the cmd parameter is "update", and then hands over to
 * the default action. The item selector is bound by the OSGi container, and include relies on it
 * being set.
 */
package as.asac.contact.portlet.action;

import com.liferay.item.selector.ItemSelector;
import com.liferay.item.selector.ItemSelectorCriterion;
import com.liferay.item.selector.ItemSelectorReturnType;
import com.liferay.item.selector.criteria.FileEntryItemSelectorReturnType;
import com.liferay.item.selector.criteria.image.criterion.ImageItemSelectorCriterion;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.RequestBackedPortletURLFactory;
import com.liferay.portal.kernel.portlet.RequestBackedPortletURLFactoryUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
		immediate = true,
		property = {
				"javax.portlet.name=contactweb"
		},
		service = ConfigurationAction.class
)
public class ContactWebPortletConfigurationAction 
extends DefaultConfigurationAction {

	@Override
	public void include(
			PortletConfig portletConfig, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
		throws Exception {

		RequestBackedPortletURLFactory requestBackedPortletURLFactory =
			RequestBackedPortletURLFactoryUtil.create(httpServletRequest);

		List<ItemSelectorReturnType> desiredItemSelectorReturnTypes =
			new ArrayList<>();

		// The selector is asked to hand back the chosen image as a file entry, the only return
		// type in this list.
		desiredItemSelectorReturnTypes.add(
			new FileEntryItemSelectorReturnType());

		ItemSelectorCriterion imageItemSelectorCriterion =
			new ImageItemSelectorCriterion();

		imageItemSelectorCriterion.setDesiredItemSelectorReturnTypes(
			desiredItemSelectorReturnTypes);

		// The event name given here is the one the rendered selector fires when an image is
		// chosen.
		PortletURL itemSelectorURL = _itemSelector.getItemSelectorURL(
			requestBackedPortletURLFactory,
			"selectImageEvent", imageItemSelectorCriterion);

		// Set before super.include so the configuration JSP it dispatches to can read the URL
		// under "itemSelectorURL".
		httpServletRequest.setAttribute("itemSelectorURL", itemSelectorURL);

		super.include(portletConfig, httpServletRequest, httpServletResponse);
	}

	@Override
	public void processAction(
			PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
		throws Exception {

		String portletResource = ParamUtil.getString(
			actionRequest, "portletResource");

		String cmd = ParamUtil.getString(actionRequest, "cmd");

		// Preferences are taken for portletResource, the portlet being configured, rather than
		// from this configuration request's own preferences.
		PortletPreferences preferences =
			PortletPreferencesFactoryUtil.getPortletSetup(actionRequest,
				portletResource);

		// Any other cmd, including a missing one read as an empty string, skips both localized
		// writes but still reaches the default handling below.
		if (ObjectUtils.equals(cmd, "update")) {
			LocalizationUtil.setLocalizedPreferencesValues(
					actionRequest, preferences, "subjectPreference");
			LocalizationUtil.setLocalizedPreferencesValues(
					actionRequest, preferences, "dataProtection");

			preferences.store();
		}

		super.processAction(portletConfig, actionRequest, actionResponse);
	}

	// Setter binding for the item selector; the field below is annotated as a reference as well.
	@Reference(unbind = "-")
	public void setItemSelector(ItemSelector itemSelector) {
		_itemSelector = itemSelector;
	}

	@Reference
	private ItemSelector _itemSelector;
}
