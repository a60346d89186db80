/*
 * Builds the Clay management toolbar items for the contact admin view: quick actions, grouped
 * filter menus and a sort-direction toggle URL. The constructor captures the current portlet URL
 * once, and every link is cloned from that snapshot. Most links go through _getCurrentSortingURL,
 * which resets paging and carries the existing type, layoutUuid and reply parameters forward, so
 * picking one filter keeps the others. Which item shows as active is worked out by reading the
 * same request parameters back at render time.
 */
package as.asac.contact.context;

import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;

public class ContactAdminViewMagementToolbarDisplayContext {

	/**
	 * Snapshot of the request's URL; it is never changed directly, only cloned before parameters
	 * are added.
	 */
	private final PortletURL _currentURLObj;
	private final LiferayPortletResponse _liferayPortletResponse;
	private static Log _log = LogFactoryUtil.getLog(ContactAdminViewMagementToolbarDisplayContext.class);	
	private final LiferayPortletRequest _liferayPortletRequest;
	private final HttpServletRequest _request;
	private final Locale _locale;

	public ContactAdminViewMagementToolbarDisplayContext(
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse,
		HttpServletRequest request, Locale locale) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;
		_request = request;
		_locale = locale;

		_currentURLObj = PortletURLUtil.getCurrent(
			_liferayPortletRequest, _liferayPortletResponse);
	}
	
	/**
	 * Each item carries its action name in an "action" data attribute, is flagged as a quick
	 * action, and takes its label from the request's language.
	 */
	public List<DropdownItem> getActionDropdownItems() {
		return new DropdownItemList() {
			{
				add(
					dropdownItem -> {
						dropdownItem.putData("action", "deleteEntries");
						dropdownItem.setIcon("trash");
						dropdownItem.setLabel(
							LanguageUtil.get(_request, "delete"));
						dropdownItem.setQuickAction(true);
					});
				add(
					dropdownItem -> {
						dropdownItem.putData("action", "readEntries");
						dropdownItem.setIcon("envelope-open");
						dropdownItem.setLabel(
							LanguageUtil.get(_request, "read"));
						dropdownItem.setQuickAction(true);
					});
			}
		};
	}
	/**
	 * Groups are added in a fixed order: type, then layout (only when the list is non-empty), then
	 * reply status, then order-by. The layouts list must not be null, since its size is read
	 * directly.
	 */
	public List<DropdownItem> getFilterDropdownItems(List<Layout> layouts)
			throws PortletException {
		
		return new DropdownItemList() {
			{
				addGroup(
						dropdownGroupItem -> {
							dropdownGroupItem.setDropdownItems(
									new DropdownItemList() {
										{
											PortletURL navigationURL =
													_getCurrentSortingURL();

											add(
													dropdownItem -> {
														dropdownItem.setActive(
																ObjectUtils.equals(_getType(), 0));
														dropdownItem.setHref(
																navigationURL, "type", "0");

														dropdownItem.setLabel(
																LanguageUtil.get(
																		_request, "contact-label-consult"));
													});
											add(
													dropdownItem -> {
														dropdownItem.setActive(
																ObjectUtils.equals(_getType(), 1));
														dropdownItem.setHref(
																navigationURL, "type", "1");

														dropdownItem.setLabel(
																LanguageUtil.get(
																		_request, "contact-label-suggestion"));
													});
											add(
													dropdownItem -> {
														dropdownItem.setActive(
																ObjectUtils.equals(_getType(), 2));
														dropdownItem.setHref(
																navigationURL, "type", "2");

														dropdownItem.setLabel(
																LanguageUtil.get(
																		_request, "contact-label-claim"));
													});
										}
									});
							dropdownGroupItem.setLabel(
									LanguageUtil.get(_request, "type"));
						});
				// With an empty list the layout group is left out entirely rather than shown
				// empty.
				if(layouts.size()>0){
					addGroup(
							dropdownGroupItem -> {
								dropdownGroupItem.setDropdownItems(_getLayouts(layouts));
								dropdownGroupItem.setLabel(
										LanguageUtil.get(_request, "admin-filter-by-layout"));
							});
				}
				addGroup(
						dropdownGroupItem -> {
							dropdownGroupItem.setDropdownItems(
									new DropdownItemList() {
										{
											PortletURL navigationURL =
													_getCurrentSortingURL();
											add(
													dropdownItem -> {
														// Active only when reply is exactly "no-reply"; with
														// no reply parameter, neither reply item is active.
														dropdownItem.setActive(
																_getNoReply());
														dropdownItem.setHref(
																navigationURL, "reply", "no-reply");

														dropdownItem.setLabel(
																LanguageUtil.get(
																		_request, "admin-no-reply"));
													});
											add(
													dropdownItem -> {
														dropdownItem.setActive(
																_getReply());
														dropdownItem.setHref(
																navigationURL, "reply", "reply");

														dropdownItem.setLabel(
																LanguageUtil.get(_request, "admin-reply"));
													});
										}
									});
							dropdownGroupItem.setLabel(
									LanguageUtil.get(_request, "admin-filter-by-response"));
						});

				addGroup(
						dropdownGroupItem -> {
							dropdownGroupItem.setDropdownItems(
									_getOrderByDropdownItems());
							dropdownGroupItem.setLabel(
									LanguageUtil.get(_request, "order-by"));
						});

			}

		};
	}

	/**
	 * Missing or non-numeric values fall back to 0, which the filter menu treats as the consult
	 * type.
	 */
	private int _getType() {
		return ParamUtil.getInteger(_request, "type");
	}
	/**
	 * An empty default means no layout item matches until one is chosen.
	 */
	private String _getLayoutUuid() {
		return ParamUtil.getString(_request, "layoutUuid", "");
	}
	private boolean _getReply() {
		return ObjectUtils.equals(
				ParamUtil.getString(_request, "reply", ""), "reply");
	}
	private boolean _getNoReply() {
		return ObjectUtils.equals(
				ParamUtil.getString(_request, "reply", ""), "no-reply");
	}
	/**
	 * The default of createDate makes the create-date item active when no column was requested.
	 */
	public String getOrderByCol() {
		return ParamUtil.getString(_request, "orderByCol", "createDate");
	}

	public String getOrderByType() {
		return ParamUtil.getString(_request, "orderByType", "desc");
	}
	/**
	 * Builds the toggle link for the sort direction. For example, "asc" becomes "desc", while
	 * "desc", a missing value or any other value becomes "asc".
	 */
	public PortletURL getSortingURL() throws PortletException {
		PortletURL sortingURL = _getCurrentSortingURL();

		sortingURL.setParameter(
			"orderByType",
			Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

		return sortingURL;
	}

	/**
	 * Each item asks _getCurrentSortingURL for a fresh clone, so the current filters and a reset
	 * page go with the chosen column.
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {
			{

				add(
						dropdownItem -> {
							dropdownItem.setActive(
									"createDate".equals(getOrderByCol()));

							dropdownItem.setHref(
									_getCurrentSortingURL(), "orderByCol", "createDate");

							dropdownItem.setLabel(
									LanguageUtil.get(_request, "create-date"));
						});
				add(
						dropdownItem -> {
							dropdownItem.setActive(
									"dateResponse".equals(getOrderByCol()));

							dropdownItem.setHref(
									_getCurrentSortingURL(), "orderByCol", "dateResponse");

							dropdownItem.setLabel(
									LanguageUtil.get(_request, "admin-dateResponse"));
						});
			}
		};
	}

	private List<DropdownItem> _getLayouts(List<Layout> layouts)
			throws PortletException, PortalException {

		return new DropdownItemList() {
			{
				// Cloned directly from the snapshot rather than through _getCurrentSortingURL, so
				// cur, type and reply are not explicitly set on these links.
				PortletURL  navigationURL = PortletURLUtil.clone(
						_currentURLObj, _liferayPortletResponse);
				for(Layout layout : layouts) {
					// Child layouts are labelled with their parent's name as a prefix
					Layout parentLayout = null;
					// A parent id of zero counts as null here, so only child pages look up a
					// parent.
					if (Validator.isNotNull(layout.getParentLayoutId())) {
						parentLayout =
								LayoutLocalServiceUtil.fetchLayout(layout.getParentPlid());
					}
					// If fetchLayout finds no parent, the plain name is used. For example, child
					// "Phones" under "Products" is labelled "Products/Phones".
					String label = Validator.isNotNull(parentLayout)? parentLayout.getName(
							_locale)+"/"+layout.getName(_locale): layout.getName(_locale);

					add(
							dropdownItem -> {
								dropdownItem.setHref(
										navigationURL, "layoutUuid", layout.getUuid());

								dropdownItem.setLabel(label);
								// Compared by UUID against the layoutUuid request parameter, whose
								// default is empty.
								dropdownItem.setActive(ObjectUtils.equals(
										layout.getUuid(), _getLayoutUuid()));
							}
					);
				}
			}
		};
	}
	/**
	 * Returns a new clone on each call, so callers can set parameters without affecting each other
	 * or the snapshot.
	 */
	private PortletURL _getCurrentSortingURL() throws PortletException {
		PortletURL sortingURL = PortletURLUtil.clone(_currentURLObj, _liferayPortletResponse);

		// Any change of filter or sort restarts at the first page, so the current page number does
		// not carry over.
		sortingURL.setParameter("cur", "0");
		String layoutUuid = ParamUtil.getString(_request, "layoutUuid");
		String reply = ParamUtil.getString(_request, "reply");
		int type = ParamUtil.getInteger(_request, "type");

		// Type is always written and becomes "0" when absent. layoutUuid and reply are written
		// only when non-empty, so unset filters are not added as empty parameters.
		sortingURL.setParameter("type", String.valueOf(type));
		if(Validator.isNotNull(layoutUuid)){
			sortingURL.setParameter("layoutUuid", layoutUuid);
		}
		if(Validator.isNotNull(reply)){
			sortingURL.setParameter("reply", reply);
		}

		return sortingURL;
	}

}
