/*
 * Runs ConsultLocalServiceImpl directly against a fresh in-memory HSQLDB database for each test.
 * That database is installed as the portal data source that DataAccess connections come from, and
 * the previous data source is restored afterwards.
 */
package as.asac.contact.service.impl;

import as.asac.contact.model.Consult;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.InfrastructureUtil;

import java.util.Date;

import org.hsqldb.jdbc.JDBCDataSource;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConsultLocalServiceImplTest {

	@Before
	public void setUp() throws Exception {
		JDBCDataSource dataSource = new JDBCDataSource();

		// The nanoTime suffix gives each test its own database, so no rows carry over.
		dataSource.setUrl("jdbc:hsqldb:mem:consults" + System.nanoTime());
		dataSource.setUser("SA");

		_dataSource = InfrastructureUtil.getDataSource();

		_infrastructureUtil.setDataSource(dataSource);

		_service.activate();
		// The second activate finds the table created by the first and returns without running the
		// script again.
		_service.activate();
	}

	@After
	public void tearDown() {
		_infrastructureUtil.setDataSource(_dataSource);
	}

	@Test(expected = PortalException.class)
	public void deleteConsultOfAnUnknownIdFails() throws Exception {
		_service.deleteConsult(404);
	}

	@Test
	public void deleteAllByGroupIdKeepsOtherSitesConsults() {
		_add(1, 20);
		_add(2, 20);
		_add(3, 30);

		_service.deleteAllByGroupId(20);

		Assert.assertTrue(_service.getConsultsByGroupId(20).isEmpty());
		// The group-30 consult, id 3, is untouched while both group-20 rows are gone.
		Assert.assertEquals(3, _service.getConsultsByGroupId(30).get(0).getConsultId());
	}

	@Test
	public void readConsultMarksItReadAndKeepsItsFields() throws Exception {
		Consult consult = _add(7, 20);

		Assert.assertFalse(_service.getConsult(7).getRead());

		_service.readConsult(7);

		Consult stored = _service.getConsult(7);

		Assert.assertTrue(stored.getRead());
		Assert.assertEquals(consult.getName(), stored.getName());
		Assert.assertEquals(consult.getType(), stored.getType());
		// createDate survives the round trip from Date to Timestamp and back to Date.
		Assert.assertEquals(consult.getCreateDate(), stored.getCreateDate());
		Assert.assertNull(_service.readConsult(404));
	}

	private Consult _add(long consultId, long groupId) {
		Consult consult = _service.createConsult(consultId);

		consult.setGroupId(groupId);
		consult.setName("Name " + consultId);
		consult.setType(2);
		// createDate is consultId seconds after the epoch, e.g. 7000 ms for id 7.
		consult.setCreateDate(new Date(consultId * 1000));

		return _service.addConsult(consult);
	}

	private DataSource _dataSource;
	private final InfrastructureUtil _infrastructureUtil = new InfrastructureUtil();
	private final ConsultLocalServiceImpl _service = new ConsultLocalServiceImpl();

}
