<%@ include file="/init.jsp" %>

<%
Consult consult = (Consult)portletSession.getAttribute("consult.jsp-consult");

if (consult == null) {
	consult = ConsultLocalServiceUtil.getConsult(ParamUtil.getLong(request, "consultId"));
}
%>

<portlet:renderURL var="viewURL" />

<portlet:renderURL var="consultURL">
	<portlet:param name="mvcPath" value="/adminportlet/consult.jsp" />
	<portlet:param name="consultId" value="<%= String.valueOf(consult.getConsultId()) %>" />
</portlet:renderURL>

<portlet:actionURL name="editConsult" var="editConsultURL" />

<%
for (String key : new String[] {"contact-error-name", "contact-error-surname", "contact-error-document", "contact-error-phone", "contact-error-mobile", "contact-error-mail", "contact-error-notvalidmail", "contact-error-subject", "contact-error-query", "contact-error-privacy"}) {
%>

	<liferay-ui:error key="<%= key %>" message="<%= key %>" />

<%
}
%>

<aui:form action="<%= editConsultURL %>" enctype="multipart/form-data" method="post" name="fm">
	<aui:input name="consultId" type="hidden" value="<%= consult.getConsultId() %>" />
	<aui:input name="redirect" type="hidden" value="<%= viewURL %>" />
	<aui:input name="redirectForm" type="hidden" value="<%= consultURL %>" />

	<p><liferay-ui:message key="<%= ContactUtil.getTypeLabel(consult.getType()) %>" />: <%= HtmlUtil.escape(ContactUtil.getFullAddress(consult)) %></p>

	<aui:input label="contact-label-name" name="name" value="<%= consult.getName() %>" />
	<aui:input label="contact-label-surname" name="surname" value="<%= consult.getSurname() %>" />
	<aui:input label="contact-label-address" name="address" value="<%= consult.getAddress() %>" />
	<aui:input label="contact-label-phone" name="phone" value="<%= consult.getPhone() %>" />
	<aui:input label="contact-label-mobile" name="mobile" value="<%= consult.getMobile() %>" />
	<aui:input label="contact-label-document" name="document" value="<%= consult.getDocument() %>" />
	<aui:input label="contact-label-mail" name="mail" value="<%= consult.getMail() %>" />
	<aui:input label="contact-label-subject" name="subject" value="<%= consult.getSubject() %>" />
	<aui:input label="contact-label-query" name="query" type="textarea" value="<%= consult.getQuery() %>" />
	<aui:input checked="<%= consult.getRead() %>" label="read" name="read" type="checkbox" />
	<aui:input label="admin-response" name="response" type="textarea" value="<%= consult.getResponse() %>" />

	<%
	for (int i = 1; i <= 3; i++) {
	%>

		<aui:input label="contact-label-attached" name='<%= "attached" + i %>' type="file" />

	<%
	}
	%>

	<button class="btn btn-primary" name="<portlet:namespace />cmd" type="submit" value="update"><liferay-ui:message key="save" /></button>
	<button class="btn btn-secondary" name="<portlet:namespace />cmd" type="submit" value="send"><liferay-ui:message key="send" /></button>
</aui:form>
