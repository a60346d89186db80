/*
 * Gives static callers, such as the tests, the registered ConsultLocalService: each method passes
 * its arguments unchanged to getService() and returns its result.
 */
package as.asac.contact.service;

import as.asac.contact.model.Consult;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;

import java.util.List;

/**
 * Static access to the ConsultLocalService registered in the OSGi registry.
 */
public class ConsultLocalServiceUtil {

	public static Consult addConsult(Consult consult) {
		return getService().addConsult(consult);
	}

	public static Consult createConsult(long consultId) {
		return getService().createConsult(consultId);
	}

	public static Consult createConsultImpl() {
		return getService().createConsultImpl();
	}

	public static void deleteAllByGroupId(long groupId) {
		getService().deleteAllByGroupId(groupId);
	}

	public static Consult deleteConsult(long consultId) throws PortalException {
		return getService().deleteConsult(consultId);
	}

	public static Consult getConsult(long consultId) throws PortalException {
		return getService().getConsult(consultId);
	}

	public static List<Consult> getConsultsByGroupId(long groupId) {
		return getService().getConsultsByGroupId(groupId);
	}

	public static Consult readConsult(long consultId) {
		return getService().readConsult(consultId);
	}

	public static Consult updateConsult(Consult consult) {
		return getService().updateConsult(consult);
	}

	/**
	 * Every call goes through the snapshot, so the static methods need the service component to be
	 * registered in the OSGi registry before they are used.
	 */
	public static ConsultLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * Keyed to this class and to the service interface it looks up.
	 */
	private static final Snapshot<ConsultLocalService> _serviceSnapshot =
		new Snapshot<>(ConsultLocalServiceUtil.class, ConsultLocalService.class);

}
