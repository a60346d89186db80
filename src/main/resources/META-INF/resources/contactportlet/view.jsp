<%@ include file="/init.jsp" %>

<%
String prefix = GetterUtil.getBoolean(portletPreferences.getValue("language", "true")) ? themeDisplay.getScopeGroup().getFriendlyURL().substring(1) + "-" : "";

String[][] fields = {{"name", "true"}, {"surname", "true"}, {"document", "false"}, {"enterprise", "false"}, {"phone", "false"}, {"mobile", "false"}, {"address", "true"}, {"mail", "true"}, {"subject", "true"}, {"query", "true"}};
%>

<portlet:actionURL name="addContact" var="addContactURL" />

<portlet:renderURL var="renderURL" />

<portlet:resourceURL id="captchaURL" var="captchaURL" />

<%
for (String error : ValidatePublicConfig.validate(portletPreferences)) {
%>

	<div class="alert alert-info"><liferay-ui:message key="<%= error %>" /></div>

<%
}
%>

<%
for (String key : new String[] {"contact-error-name", "contact-error-surname", "contact-error-document", "contact-error-enterprise", "contact-error-phone", "contact-error-mobile", "contact-error-mail", "contact-error-notvalidmail", "contact-error-repeat-mail", "contact-error-notvalidrepeatmail", "contact-error-distinctmail", "contact-error-subject", "contact-error-query", "contact-error-privacy", "contact-error-captcha"}) {
%>

	<liferay-ui:error key="<%= key %>" message="<%= key %>" />

<%
}
%>

<aui:form action="<%= addContactURL %>" enctype="multipart/form-data" method="post" name="fm">
	<aui:input name="renderUrl" type="hidden" value="<%= renderURL %>" />

	<aui:select label="type" name="type">
		<aui:option label="contact-label-consult" value="0" />
		<aui:option label="contact-label-suggestion" value="1" />
		<aui:option label="contact-label-claim" value="2" />
	</aui:select>

	<%
	for (String[] field : fields) {
		if (GetterUtil.getBoolean(portletPreferences.getValue(field[0] + "Show", field[1]))) {
	%>

		<aui:input label='<%= "contact-label-" + field[0] %>' name="<%= field[0] %>" placeholder='<%= LanguageUtil.get(request, prefix + "contact-default-" + field[0]) %>' type='<%= field[0].equals("query") ? "textarea" : "text" %>' />

		<%
		if (field[0].equals("address")) {
			for (String part : new String[] {"number", "floorgate", "location", "cp", "province"}) {
		%>

				<aui:input label='<%= "contact-label-" + part %>' name="<%= part %>" />

		<%
			}
		}

		if (field[0].equals("mail") && GetterUtil.getBoolean(portletPreferences.getValue("confirmation-mail", "true"), true)) {
		%>

			<aui:input label="contact-label-repeat-mail" name="repeat-mail" />

	<%
			}
		}
	}
	%>

	<aui:input label="contact-label-categorization" name="categorization" />

	<aui:select label="contact-label-type-response" name="type-response">
		<aui:option label="email" value="0" />
		<aui:option label="phone" value="1" />
		<aui:option label="post" value="2" />
	</aui:select>

	<aui:input label="contact-label-data-response" name="data-response" />

	<aui:input label="contact-label-language-response" name="language-response" />

	<aui:input label="contact-label-attached" name="userAttached" type="file" />

	<%
	if (GetterUtil.getBoolean(portletPreferences.getValue("captcha", "false"))) {
	%>

		<liferay-captcha:captcha url="<%= captchaURL %>" />

	<%
	}
	%>

	<div class="data-protection">
		<%= LocalizationUtil.getLocalization(LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, "dataProtection"), themeDisplay.getLanguageId()) %>
	</div>

	<aui:input label="contact-label-privacy" name="privacy" type="checkbox" />

	<aui:button type="submit" value="send" />
</aui:form>
