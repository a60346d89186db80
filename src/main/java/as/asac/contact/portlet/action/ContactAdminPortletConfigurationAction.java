/*
 * Saves the contactadmin portlet's configuration. The submitted adminUserGroupIds values are
 * written as a multi-valued preference of the action request's preferences and stored. The default
 * configuration action then handles the rest of the form.
 */
package as.asac.contact.portlet.action;

import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
		property = {
				"javax.portlet.name=contactadmin"
		},
		service = ConfigurationAction.class
)
public class ContactAdminPortletConfigurationAction 
extends DefaultConfigurationAction {
	
	@Override
	public void processAction(
			PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
		throws Exception {

		PortletPreferences preferences = actionRequest.getPreferences();
		
		// All submitted values of the parameter become the preference's value list, replacing
		// whatever list was stored before.
		preferences.setValues(
			"adminUserGroupIds", ParamUtil.getParameterValues(actionRequest, "adminUserGroupIds"));

		// Stored here, before the default action runs, so the group ids are persisted even though
		// the default handling does not know about this key.
		preferences.store();
		super.processAction(portletConfig, actionRequest, actionResponse);
	}

}
