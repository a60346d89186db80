<%@ include file="/init.jsp" %>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />

<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="cmd" type="hidden" value="update" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<%
	for (String key : new String[] {"mailfrom", "mailto", "domain", "title", "template", "image-header", "image-foot"}) {
	%>

		<aui:input label='<%= "config-label-" + key %>' name='<%= "preferences--" + key + "--" %>' type="text" value='<%= portletPreferences.getValue(key, key.equals("template") ? "simple.vm" : "") %>' />

	<%
	}
	%>

	<aui:button data-url='<%= String.valueOf(request.getAttribute("itemSelectorURL")) %>' name="selectImage" value="config-label-select-image" />

	<%
	for (String key : new String[] {"css", "body-admin", "body-client"}) {
	%>

		<aui:input label='<%= "config-label-" + key %>' name='<%= "preferences--" + key + "--" %>' type="textarea" value='<%= portletPreferences.getValue(key, "") %>' />

	<%
	}

	for (String key : new String[] {"captcha", "confirmation-mail", "language", "nameShow", "nameRequired", "surnameShow", "surnameRequired", "documentShow", "documentRequired", "enterpriseShow", "enterpriseRequired", "phoneShow", "phoneRequired", "mobileShow", "mobileRequired", "addressShow", "addressRequired", "mailShow", "mailRequired", "subjectShow", "subjectRequired", "queryShow", "queryRequired"}) {
	%>

		<aui:input label='<%= "config-label-" + key %>' name='<%= "preferences--" + key + "--" %>' type="checkbox" value='<%= portletPreferences.getValue(key, null) %>' />

	<%
	}
	%>

	<aui:field-wrapper label="config-label-subject">
		<liferay-ui:input-localized name="subjectPreference" xml='<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, "subjectPreference") %>' />
	</aui:field-wrapper>

	<aui:field-wrapper label="config-label-data-protection">
		<liferay-ui:input-localized name="dataProtection" type="textarea" xml='<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, "dataProtection") %>' />
	</aui:field-wrapper>

	<aui:button type="submit" />
</aui:form>
