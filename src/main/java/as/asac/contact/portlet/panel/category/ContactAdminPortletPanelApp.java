package as.asac.contact.portlet.panel.category;

import as.asac.contact.constants.ContactAdminPortletKeys;

import com.liferay.application.list.BasePanelApp;
import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Clase que define el panel de administración del portlet
 */
@Component(
		immediate = true,
		property = {
				"panel.app.order:Integer=100",
				"panel.category.key=site_administration.site-apps"
		},
		service = PanelApp.class
)
public class ContactAdminPortletPanelApp extends BasePanelApp {

	/**
	 * Devuelve el portletID del portlet del contactAdmin
	 */
	@Override
	public String getPortletId() {
		return ContactAdminPortletKeys.CONTACTADMIN;
	}

	/**
	 * Devuelve el portlet contactAdmin
	 */
	public Portlet getPortlet() {
		return _portlet;
	}

	/**
	 * Método que determina si el portlet es visible dentro del panel de administracion
	 */
	@Override
	public boolean isShow(PermissionChecker permissionChecker, Group group)
		throws PortalException {

		return super.isShow(permissionChecker, group);
	}

	/**
	 * Portlet contactAdmin inyectado
	 */
	@Reference(
		target = "(javax.portlet.name=contactadmin)",
		unbind = "-"
	)
	private Portlet _portlet;
}
