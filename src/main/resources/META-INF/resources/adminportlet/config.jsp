<%@ include file="/init.jsp" %>

<%
String[] adminUserGroupIds = portletPreferences.getValues("adminUserGroupIds", new String[0]);
%>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />

<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="cmd" type="hidden" value="update" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<aui:select label="admin-user-groups" multiple="<%= true %>" name="adminUserGroupIds">

		<%
		for (UserGroup userGroup : ContactUtil.filterUserGroups(themeDisplay, new String[] {"site"})) {
		%>

			<aui:option label="<%= userGroup.getName() + ' ' + ContactUtil.getUserGroupEmail(userGroup) %>" selected="<%= ArrayUtil.contains(adminUserGroupIds, String.valueOf(userGroup.getUserGroupId())) %>" value="<%= userGroup.getUserGroupId() %>" />

		<%
		}
		%>

	</aui:select>

	<%
	for (String key : new String[] {"mailfrom", "mailto", "domain", "title", "template", "image-header", "image-foot", "css"}) {
	%>

		<aui:input label='<%= "config-label-" + key %>' name='<%= "preferences--" + key + "--" %>' type='<%= key.equals("css") ? "textarea" : "text" %>' value='<%= portletPreferences.getValue(key, key.equals("template") ? "simple.vm" : "") %>' />

	<%
	}
	%>

	<aui:button type="submit" />
</aui:form>
