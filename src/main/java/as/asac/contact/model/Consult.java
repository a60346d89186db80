/*
 * Holds one contact-form consult as plain mutable properties, with no behaviour beyond getters and
 * setters. ConsultLocalServiceImpl reads and writes every non-static field by reflection. It
 * matches each field name to a column of the same name, except that number, read and type get a
 * trailing underscore. A new field therefore needs a matching column and a type that the values
 * returned by the JDBC driver can be assigned to. Dates are java.util.Date here and are stored as
 * Timestamp in the database.
 */
package as.asac.contact.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A consult sent through the contact form. Its fields are the columns of the
 * Contact_Consult table (META-INF/sql/tables.sql).
 */
public class Consult implements Serializable {

	/**
	 * Primary key: every lookup, update and delete in the service matches on it, and addConsult
	 * inserts whatever value is set, so the caller must set a unique id before adding.
	 */
	private long consultId;
	/**
	 * Site group of the consult; getConsultsByGroupId and deleteAllByGroupId filter on it.
	 */
	private long groupId;
	private long companyId;
	private long userId;
	private String userName;
	/**
	 * The service orders every select by this column, newest first, so index 0 of a returned list
	 * is the most recent consult.
	 */
	private Date createDate;
	private Date modifiedDate;
	/**
	 * Stored in the column type_, since type is in the service's reserved-word list.
	 */
	private int type;
	private String name;
	private String surname;
	private String document;
	private String phone;
	private String mobile;
	private String address;
	/**
	 * Stored in the column number_ for the same reason as type.
	 */
	private String number;
	private String floorGate;
	/**
	 * The web tests expect this stored value to appear in the portal's document output after a
	 * form submission that carries a file.
	 */
	private String userAttached;
	private String location;
	private String cp;
	private String province;
	private String mail;
	/**
	 * Page of the consult: the tests expect the uuid of the page the form sits on, or of the page
	 * an import mapping points to, and null when an import finds no mapping for the old value.
	 */
	private String layoutUuid;
	private String enterprise;
	private String categorization;
	private int typeResponse;
	private String dataResponse;
	private String phoneResponse;
	private String mailResponse;
	private String faxResponse;
	private String otherResponse;
	private String languageResponse;
	private String subject;
	private String query;
	/**
	 * The web tests expect a submission without privacy=true to be rejected.
	 */
	private boolean privacy;
	/**
	 * Stored in the column read_; readConsult sets it to true, and the admin bulk read action sets
	 * it on each selected consult.
	 */
	private boolean read;
	private boolean resend;
	private String response;
	/**
	 * Set to true, together with a non-null dateResponse, when the admin sends a response.
	 */
	private boolean reply;
	private Date dateResponse;
	/**
	 * The tests expect two uploaded response files to give two comma-separated entries here.
	 */
	private String attached;
	private String resendToTrace;
	private String resendByTrace;
	/**
	 * The tests expect the configured recipient list joined with commas, with a repeated address
	 * kept once.
	 */
	private String addressee;

	public long getConsultId() {
		return consultId;
	}

	public void setConsultId(long consultId) {
		this.consultId = consultId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFloorGate() {
		return floorGate;
	}

	public void setFloorGate(String floorGate) {
		this.floorGate = floorGate;
	}

	public String getUserAttached() {
		return userAttached;
	}

	public void setUserAttached(String userAttached) {
		this.userAttached = userAttached;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getLayoutUuid() {
		return layoutUuid;
	}

	public void setLayoutUuid(String layoutUuid) {
		this.layoutUuid = layoutUuid;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getCategorization() {
		return categorization;
	}

	public void setCategorization(String categorization) {
		this.categorization = categorization;
	}

	public int getTypeResponse() {
		return typeResponse;
	}

	public void setTypeResponse(int typeResponse) {
		this.typeResponse = typeResponse;
	}

	public String getDataResponse() {
		return dataResponse;
	}

	public void setDataResponse(String dataResponse) {
		this.dataResponse = dataResponse;
	}

	public String getPhoneResponse() {
		return phoneResponse;
	}

	public void setPhoneResponse(String phoneResponse) {
		this.phoneResponse = phoneResponse;
	}

	public String getMailResponse() {
		return mailResponse;
	}

	public void setMailResponse(String mailResponse) {
		this.mailResponse = mailResponse;
	}

	public String getFaxResponse() {
		return faxResponse;
	}

	public void setFaxResponse(String faxResponse) {
		this.faxResponse = faxResponse;
	}

	public String getOtherResponse() {
		return otherResponse;
	}

	public void setOtherResponse(String otherResponse) {
		this.otherResponse = otherResponse;
	}

	public String getLanguageResponse() {
		return languageResponse;
	}

	public void setLanguageResponse(String languageResponse) {
		this.languageResponse = languageResponse;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean getPrivacy() {
		return privacy;
	}

	public void setPrivacy(boolean privacy) {
		this.privacy = privacy;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean getResend() {
		return resend;
	}

	public void setResend(boolean resend) {
		this.resend = resend;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public boolean getReply() {
		return reply;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public Date getDateResponse() {
		return dateResponse;
	}

	public void setDateResponse(Date dateResponse) {
		this.dateResponse = dateResponse;
	}

	public String getAttached() {
		return attached;
	}

	public void setAttached(String attached) {
		this.attached = attached;
	}

	public String getResendToTrace() {
		return resendToTrace;
	}

	public void setResendToTrace(String resendToTrace) {
		this.resendToTrace = resendToTrace;
	}

	public String getResendByTrace() {
		return resendByTrace;
	}

	public void setResendByTrace(String resendByTrace) {
		this.resendByTrace = resendByTrace;
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}
}
