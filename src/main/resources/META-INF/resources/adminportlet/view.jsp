<%@ include file="/init.jsp" %>

<%
ContactAdminViewMagementToolbarDisplayContext contactAdminViewMagementToolbarDisplayContext = new ContactAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

String layoutUuid = ParamUtil.getString(request, "layoutUuid");
String orderByCol = contactAdminViewMagementToolbarDisplayContext.getOrderByCol();
String reply = ParamUtil.getString(request, "reply");
int type = ParamUtil.getInteger(request, "type", -1);

List<Consult> consults = ContactAdminUtil.filterQueries(ConsultLocalServiceUtil.getConsultsByGroupId(scopeGroupId), layoutUuid, reply);

consults.removeIf(consult -> (type >= 0) && (consult.getType() != type));

consults.sort(Comparator.comparing(consult -> orderByCol.equals("dateResponse") ? consult.getDateResponse() : consult.getCreateDate(), Comparator.nullsFirst(Comparator.naturalOrder())));

if (contactAdminViewMagementToolbarDisplayContext.getOrderByType().equals("desc")) {
	Collections.reverse(consults);
}
%>

<%
for (String error : ValidateAdminConfig.validate(portletPreferences)) {
%>

	<div class="alert alert-info"><liferay-ui:message key="<%= error %>" /></div>

<%
}
%>

<liferay-ui:error key="admin-import-error" message="admin-import-error" />

<clay:management-toolbar
	actionDropdownItems="<%= contactAdminViewMagementToolbarDisplayContext.getActionDropdownItems() %>"
	componentId="consultsManagementToolbar"
	filterDropdownItems="<%= contactAdminViewMagementToolbarDisplayContext.getFilterDropdownItems(ContactAdminUtil.getLayoutsPages(scopeGroupId)) %>"
	itemsTotal="<%= consults.size() %>"
	searchContainerId="consults"
	selectable="<%= true %>"
	showSearch="<%= false %>"
	sortingOrder="<%= contactAdminViewMagementToolbarDisplayContext.getOrderByType() %>"
	sortingURL="<%= String.valueOf(contactAdminViewMagementToolbarDisplayContext.getSortingURL()) %>"
/>

<portlet:actionURL name="actionsQueries" var="actionsQueriesURL" />

<aui:form action="<%= actionsQueriesURL %>" name="fm">
	<aui:input name="cmd" type="hidden" />
	<aui:input name="redirect" type="hidden" value="<%= themeDisplay.getURLCurrent() %>" />

	<table class="table" id="<portlet:namespace />consults">
		<%
		for (Consult consult : consults) {
			Layout consultLayout = ContactAdminUtil.getLayoutByUuidAndGroupId(consult.getLayoutUuid(), company.getCompanyId(), scopeGroupId);
		%>

			<portlet:renderURL var="editURL">
				<portlet:param name="mvcPath" value="/adminportlet/consult.jsp" />
				<portlet:param name="consultId" value="<%= String.valueOf(consult.getConsultId()) %>" />
			</portlet:renderURL>

			<tr class='<%= consult.getRead() ? "" : "font-weight-bold" %>'>
				<td><input name="<portlet:namespace />entryIds" type="checkbox" value="<%= consult.getConsultId() %>" /></td>
				<td><aui:a href="<%= editURL %>"><%= HtmlUtil.escape(consult.getName() + " " + consult.getSurname()) %></aui:a></td>
				<td><%= HtmlUtil.escape(consult.getSubject()) %></td>
				<td><liferay-ui:message key="<%= ContactUtil.getTypeLabel(consult.getType()) %>" /></td>
				<td><%= (consultLayout != null) ? HtmlUtil.escape(consultLayout.getName(locale)) : "" %></td>
				<td><%= consult.getCreateDate() %></td>
				<td><liferay-ui:message key='<%= consult.getReply() ? "admin-reply" : "admin-no-reply" %>' /></td>
			</tr>

		<%
		}
		%>

	</table>
</aui:form>

<aui:script>
	Liferay.componentReady('consultsManagementToolbar').then(function (managementToolbar) {
		managementToolbar.on('actionItemClicked', function (event) {
			var form = document.<portlet:namespace />fm;

			form.<portlet:namespace />cmd.value = (event.data.item.data.action === 'deleteEntries') ? 'delete' : 'read';

			submitForm(form);
		});
	});
</aui:script>

<portlet:resourceURL id="export" var="exportURL">
	<portlet:param name="selectedLayout" value="<%= layoutUuid %>" />
	<portlet:param name="reply" value="<%= reply %>" />
</portlet:resourceURL>

<aui:a href="<%= exportURL %>" label="admin-export" />

<portlet:actionURL name="importConsults" var="importConsultsURL">
	<portlet:param name="redirect" value="<%= themeDisplay.getURLCurrent() %>" />
</portlet:actionURL>

<aui:form action="<%= importConsultsURL %>" enctype="multipart/form-data" name="importFm">
	<aui:input label="admin-json" name="json" type="textarea" />
	<aui:input label="admin-json-file" name="jsonFile" type="file" />
	<aui:input label="admin-entity" name="entity" value="Contact_Consult" />
	<aui:input label="admin-dateFormat" name="dateFormat" value="yyyy-MM-dd HH:mm:ss" />
	<aui:input label="admin-layouts-mapping" name="layoutsMapping" type="textarea" />
	<aui:input label="group-id" name="groupId" />
	<aui:input label="admin-delete-first" name="delete" type="checkbox" />

	<aui:button type="submit" value="admin-import" />
</aui:form>
