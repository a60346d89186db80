/*
 * Portal stand-in for the portal's company, its one site (friendly URL /guest) with its pages, its
 * users and user groups, the organization whose site it is with its mail addresses, and the local
 * services that answer for them: Group, Layout, Portlet, Counter, ClassName, UserGroup, User,
 * EmailAddress, and the site administrator's permission checker.
 */
package portal;

import com.liferay.portal.kernel.exception.NoSuchGroupException;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.EmailAddress;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Organization;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.model.UserGroup;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Site {

	public static final long COMPANY_ID = 10;

	public static final long CONTROL_PANEL_GROUP_ID = 19;

	public static final long GROUP_ID = 20;

	public static final String PORTAL_URL = "http://localhost:8080";

	/**
	 * Models here answer only the properties listed in StandIn.bean; any other getter throws
	 * UnsupportedOperationException, unlike the portal's models.
	 */
	public static final User ADMIN = StandIn.bean(
		User.class, "userId", 12L, "companyId", COMPANY_ID, "screenName", "admin", "fullName",
		"Site Administrator", "emailAddress", "admin@localhost");

	public static final Company COMPANY = StandIn.bean(Company.class, "companyId", COMPANY_ID, "groupId", 0L);

	public static final Layout CONTROL_PANEL = _layout(CONTROL_PANEL_GROUP_ID, 3, "/manage", "Control Panel", true);

	public static final Group GROUP = StandIn.bean(
		Group.class, "groupId", GROUP_ID, "companyId", COMPANY_ID, "friendlyURL", "/guest", "name", "Guest",
		"organization", true, "organizationId", 50L);

	public static final User GUEST = StandIn.bean(
		User.class, "userId", 11L, "companyId", COMPANY_ID, "screenName", "guest", "fullName", "Guest",
		"emailAddress", "", "defaultUser", true);

	public static final List<Layout> PAGES = Arrays.asList(
		_layout(GROUP_ID, 1, "/home", "Home", false), _layout(GROUP_ID, 2, "/contact", "Contact", false));

	/** The user groups: one marked by the expando "site" as this site's, one with its mail as description. */
	public static final List<UserGroup> USER_GROUPS = Arrays.asList(
		_userGroup(30, "Town Hall", "", "townhall@example.com,mayor@example.com", "/guest"),
		_userGroup(31, "Library", "library@example.com", "", null));

	/** The page of the site with that friendly URL, or null. */
	public static Layout page(String friendlyURL) {
		for (Layout layout : PAGES) {
			if (layout.getFriendlyURL().equals(friendlyURL)) {
				return layout;
			}
		}

		return null;
	}

	public static Portlet portlet(String portletId) {
		return _portlets.computeIfAbsent(
			portletId,
			key -> StandIn.bean(
				Portlet.class, "portletId", key, "portletName", key, "rootPortletId", key, "active", true,
				"undeployedPortlet", false, "mvccVersion", 0L, "companyId", 0L, "controlPanelEntryInstance", null));
	}

	public static class ClassNameLocalService {

		public long getClassNameId(String value) {
			return State.id("classNameId." + value);
		}

	}

	/** Named counters; the portal has already used its default one for its own entities, up to 40000. */
	public static class CounterLocalService {

		public long increment() {
			return increment(_DEFAULT_NAME);
		}

		public long increment(String name) {
			return State.increment(name) + (name.equals(_DEFAULT_NAME) ? 40000 : 0);
		}

		private static final String _DEFAULT_NAME = "com.liferay.counter.kernel.model.Counter";

	}

	public static class ExpandoBridge {

		public Serializable getAttribute(String name) {
			return _attributes.get(name);
		}

		public boolean hasAttribute(String name) {
			return _attributes.containsKey(name);
		}

		private ExpandoBridge(Map<String, Serializable> attributes) {
			_attributes = attributes;
		}

		private final Map<String, Serializable> _attributes;

	}

	/** The mail addresses of the organization whose site /guest is: the first is its primary one. */
	public static class EmailAddressLocalService {

		/**
		 * Only organization 50 of company 10 has addresses, two fixed ones; any other owner gets
		 * an empty list.
		 */
		public List<EmailAddress> getEmailAddresses(long companyId, String className, long classPK) {
			List<EmailAddress> emailAddresses = new ArrayList<>();

			if ((companyId == COMPANY_ID) && className.equals(Organization.class.getName()) &&
				(classPK == GROUP.getOrganizationId())) {

				emailAddresses.add(StandIn.bean(EmailAddress.class, "address", "town@example.com", "primary", true));
				emailAddresses.add(StandIn.bean(EmailAddress.class, "address", "info@example.com", "primary", false));
			}

			return emailAddresses;
		}

	}

	public static class GroupLocalService {

		public Group getGroup(long groupId) throws NoSuchGroupException {
			if (groupId != GROUP_ID) {
				throw new NoSuchGroupException("No Group exists with the primary key " + groupId);
			}

			return GROUP;
		}

	}

	public static class LayoutLocalService {

		public Layout fetchLayoutByFriendlyURL(long groupId, boolean privateLayout, String friendlyURL) {
			// Only the two public pages of group 20 are found; a private layout or another group
			// gives null.
			return ((groupId == GROUP_ID) && !privateLayout) ? page(friendlyURL) : null;
		}

		public List<Layout> getLayoutsByUuidAndCompanyId(String uuid, long companyId) {
			List<Layout> layouts = new ArrayList<>();

			for (Layout layout : PAGES) {
				if (layout.getUuid().equals(uuid) && (companyId == COMPANY_ID)) {
					layouts.add(layout);
				}
			}

			return layouts;
		}

	}

	/** The site administrator's permission checker: every action on the site is allowed. */
	public static class PermissionChecker {

		public long getCompanyId() {
			return COMPANY_ID;
		}

		public Map<Object, Object> getPermissionChecksMap() {
			return _permissionChecksMap;
		}

		/**
		 * Only the group id is compared here; roles, resource and action are not looked at,
		 * whereas the portal's checker goes by the user's roles and permissions.
		 */
		public boolean hasPermission(long groupId, String name, String primKey, String actionId) {
			return groupId == GROUP_ID;
		}

		private final Map<Object, Object> _permissionChecksMap = new HashMap<>();

	}

	public static class PortletLocalService {

		public PortletApp getPortletApp(String servletContextName) {
			return StandIn.bean(PortletApp.class, "servletContextName", servletContextName, "WARFile", true);
		}

		public Portlet getPortletById(long companyId, String portletId) {
			return portlet(portletId);
		}

		public Portlet getPortletById(String portletId) {
			return portlet(portletId);
		}

	}

	public static class UserGroupLocalService {

		public UserGroup fetchUserGroupByUuidAndCompanyId(String uuid, long companyId) {
			for (UserGroup userGroup : USER_GROUPS) {
				if (userGroup.getUuid().equals(uuid) && (companyId == COMPANY_ID)) {
					return userGroup;
				}
			}

			return null;
		}

		public List<UserGroup> getUserGroups(long companyId) {
			return (companyId == COMPANY_ID) ? new ArrayList<>(USER_GROUPS) : new ArrayList<>();
		}

	}

	public static class UserLocalService {

		/** The site administrator belongs to the first user group. */
		public List<User> getUserGroupUsers(long userGroupId) {
			return (userGroupId == USER_GROUPS.get(0).getUserGroupId()) ? Arrays.asList(ADMIN) : new ArrayList<>();
		}

	}

	/**
	 * The uuid is a name-based UUID of the friendly URL, so it is the same on every run, whereas
	 * the portal gives each page a random one.
	 */
	private static Layout _layout(long groupId, long plid, String friendlyURL, String name, boolean controlPanel) {
		return StandIn.bean(
			Layout.class, "plid", plid, "layoutId", plid, "groupId", groupId, "companyId", COMPANY_ID, "uuid",
			UUID.nameUUIDFromBytes(friendlyURL.getBytes()).toString(), "friendlyURL", friendlyURL, "name", name,
			"parentLayoutId", 0L, "parentPlid", 0L, "privateLayout", false, "typeControlPanel", controlPanel);
	}

	private static UserGroup _userGroup(long userGroupId, String name, String description, String email, String site) {
		Map<String, Serializable> attributes = new HashMap<>();

		if (!email.isEmpty()) {
			attributes.put("email", email);
		}

		if (site != null) {
			attributes.put("site", site);
		}

		return StandIn.bean(
			UserGroup.class, "userGroupId", userGroupId, "companyId", COMPANY_ID, "uuid",
			UUID.nameUUIDFromBytes(name.getBytes()).toString(), "name", name, "description", description,
			"expandoBridge", StandIn.of(com.liferay.expando.kernel.model.ExpandoBridge.class, new ExpandoBridge(attributes)));
	}

	private static final Map<String, Portlet> _portlets = new HashMap<>();

}
