/*
 * Declares the operations on stored consults; in the shown implementation, getConsult and
 * deleteConsult throw a PortalException for an unknown id, while readConsult returns null in that
 * case and otherwise also marks the consult read.
 */
package as.asac.contact.service;

import as.asac.contact.model.Consult;

import com.liferay.portal.kernel.exception.PortalException;

import java.util.List;

/**
 * Local service of the consults, registered in the OSGi registry by its
 * implementation.
 */
public interface ConsultLocalService {

	public Consult addConsult(Consult consult);

	public Consult createConsult(long consultId);

	public Consult createConsultImpl();

	public void deleteAllByGroupId(long groupId);

	public Consult deleteConsult(long consultId) throws PortalException;

	public Consult getConsult(long consultId) throws PortalException;

	public List<Consult> getConsultsByGroupId(long groupId);

	public Consult readConsult(long consultId);

	public Consult updateConsult(Consult consult);

}
