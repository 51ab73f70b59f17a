/*
 * Runs the ORM, the JDBC DAO base class, dialect paging, id generation, per-thread data-source
 * switching, table sharding and Quartz's JDBC store against a live database after a full
 * application start. start() registers the nested Demo entity through its DAO bean and creates its
 * table before any test runs, and stop() drops the table again. All tests share the static dao and
 * orm handles. The sharding and Quartz tests create their own tables and drop them at the end.
 * Each data-source switch is undone with changePrior in a finally block, so later queries go back
 * to the default database.
 */
package com.eldero.common.basedao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Id;
import com.eldero.common.annotation.Table;
import com.eldero.common.dao.EntityORMDAO;
import com.eldero.common.datasource.BaseShardingAlgorithm;
import com.eldero.common.datasource.DataSourceConfig;
import com.eldero.common.datasource.DataSourceManager;
import com.eldero.common.datasource.DataSourceSwitch;
import com.eldero.common.exception.SqlInjectionException;
import com.eldero.common.task.TaskDbDataSource;
import com.eldero.common.task.dao.QrtzCronTriggersDAO;
import com.eldero.common.task.dao.QrtzJobDetailsDAO;
import com.eldero.common.task.dao.QrtzTriggersDAO;
import com.eldero.common.task.entity.*;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import io.shardingsphere.api.algorithm.sharding.PreciseShardingValue;
import io.shardingsphere.api.algorithm.sharding.RangeShardingValue;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * ORM、BaseDAO、数据源切换与Quartz JDBC表，跑在真实的MariaDB上（库 eldero / eldero_ext，见 setup.properties、extend_db）。
 */
public class OrmDataMariaDbTest extends BaseTest {

	/**
	 * Entity mapped to orm_demo. id is the key that insert fills in, amount is a numeric column of
	 * length 10, and tags is stored as JSON text and read back as a list.
	 */
	@Table(name = "orm_demo", comment = "ORM测试")
	public static class Demo {
		@Id
		@com.eldero.common.annotation.Column(type = ColumnType.INT, comment = "编号")
		private Integer id;
		@com.eldero.common.annotation.Column(length = 50, notNull = true, comment = "name's label")
		private String name;
		@com.eldero.common.annotation.Column(type = ColumnType.NUMERIC, length = 10)
		private BigDecimal amount;
		@com.eldero.common.annotation.Column(type = ColumnType.DATETIME)
		private Date created;
		@com.eldero.common.annotation.Column(type = ColumnType.JSON)
		private List<String> tags;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public Date getCreated() { return created; }
		public void setCreated(Date created) { this.created = created; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
	}

	/**
	 * Has no body, so every query and row mapping comes from BaseJdbcDAO with Integer keys and
	 * Demo rows.
	 */
	public static class DemoDAO extends BaseJdbcDAO<Integer, Demo> {
	}

	/**
	 * Job with an empty body; the Quartz test only stores it and reads its rows back.
	 */
	public static class NoopJob implements Job {
		public void execute(JobExecutionContext context) {
		}
	}

	/** 按 id 取模分表：表名_0、表名_1 … */
	public static class ModSharding extends BaseShardingAlgorithm<Integer> {
		/**
		 * Database and table lists alike are the base name with the suffixes _0 to _(num-1); num 2
		 * and orm_shard give orm_shard_0 and orm_shard_1.
		 */
		public List<String> setDbs(String dbName, int num) {
			return names(dbName, num);
		}

		public List<String> setTables(String tableName, int num) {
			return names(tableName, num);
		}

		private List<String> names(String name, int num) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < num; i++) {
				list.add(name + "_" + i);
			}
			return list;
		}

		/**
		 * Picks the target whose name ends with _ plus the id modulo the number of targets. With
		 * two tables, id 4 gives _0 and id 5 gives _1. Returns null when no name matches.
		 */
		public String doSharding(Collection<String> targets, PreciseShardingValue<Integer> value) {
			for (String target : targets) {
				if (target.endsWith("_" + value.getValue() % targets.size())) {
					return target;
				}
			}
			return null;
		}

		/**
		 * A range condition is sent to every target.
		 */
		public Collection<String> doSharding(Collection<String> targets, RangeShardingValue<Integer> value) {
			return targets;
		}
	}

	/**
	 * Created once in start() and shared by all tests.
	 */
	private static DemoDAO dao;
	private static EntityORMDAO orm;

	/**
	 * Drops the table only when it exists, so setup and cleanup also succeed on a fresh schema.
	 */
	private static void drop(String table) {
		if (orm.existsTable(table)) {
			orm.dropTable(table);
		}
	}

	@BeforeClass
	public static void start() {
		initApp(TestWebRoot.copy(OrmDataMariaDbTest.class), "");
		orm = SpringUtil.getBean(EntityORMDAO.class);
		// Dropped first, so checkTableAndCreate builds the table from the current annotations
		// instead of keeping an older layout.
		drop("orm_demo");
		// 实体类随DAO登记，init重新解析；建表在许可门之后，按门后的调用方式调用
		dao = SpringUtil.getApplicationContext().getAutowireCapableBeanFactory().createBean(DemoDAO.class);
		EntityManager.init();
		EntityManager.checkTableAndCreate();
	}

	@AfterClass
	public static void stop() {
		drop("orm_demo");
	}

	@Test
	public void entityCrud() {
		// LikeType.R puts the wildcard on the right, so task_ matches the tables whose names start
		// with it; the same rule lets the pattern be find beta below.
		assertTrue(orm.tables("task_", LikeType.R).containsAll(Arrays.asList("task_triggers", "task_locks", "task_fired_triggers")));
		Column name = null;
		for (Column c : orm.columns("orm_demo")) {
			if ("name".equals(c.getName())) {
				name = c;
			}
		}
		// 注释里的引号经转义后原样存入
		assertEquals("name's label", name.getDesc());

		Demo d = new Demo();
		d.setName("alpha");
		d.setAmount(new BigDecimal("12.50"));
		d.setCreated(new Date());
		d.setTags(Arrays.asList("a", "b"));
		// insert returns the generated key and also writes it into the entity's id field, as the
		// next assertion requires.
		Integer id = dao.insert(d);
		assertNotNull(id);
		assertEquals(id, d.getId());

		Demo got = dao.queryForEntityById(id);
		assertEquals("alpha", got.getName());
		// compareTo is used instead of equals, because BigDecimal.equals also compares scale and
		// the stored value may come back with a different scale.
		assertEquals(0, new BigDecimal("12.50").compareTo(got.getAmount()));
		assertEquals(Arrays.asList("a", "b"), got.getTags());

		got.setName("beta");
		assertTrue(dao.update(got));
		// getEntitySql gives the entity's select prefix, and a where clause is appended to it;
		// only the renamed row matches.
		List<Demo> list = dao.queryForEntities(dao.createQuery(dao.getEntitySql() + "where name like :n").addParameter("n", "be", LikeType.R));
		assertEquals(1, list.size());
		assertEquals(id, list.get(0).getId());

		// gamma has no tags, so its JSON column is stored empty.
		Demo e = new Demo();
		e.setName("gamma");
		Integer id2 = dao.insert(e);
		// 空的JSON列照常映射；无法解析的JSON列使整次查询失败，不返回残缺的实体
		assertNull(dao.queryForEntityById(id2).getTags());
		// Plain SQL writes invalid text into the JSON column, bypassing the entity mapping.
		dao.execute(dao.createQuery("update orm_demo set tags = 'not json' where id = :id").addParameter("id", id2));
		try {
			dao.queryForEntityById(id2);
			fail("broken JSON mapped");
		} catch (DataAccessException expected) {
		}
		// Deletes both rows in one call; the lookups that follow return null rather than throw.
		assertTrue(dao.deleteByIds(Arrays.asList(id, id2)));
		assertNull(dao.queryForEntityById(id));
		assertNull(dao.queryForEntityById(id2));
	}

	@Test
	public void baseDaoPagingInjectionAndDdl() {
		// Inserts the five rows p1 to p5; with the flag set to true, each insert leaves a key in
		// getPkValue.
		for (int i = 1; i <= 5; i++) {
			InsertSql ins = new InsertSql("orm_demo", true);
			ins.addString("name", "p" + i);
			assertTrue(dao.insert(ins));
			assertNotNull(ins.getPkValue());
		}
		// Page 2 of size 2 over the rows ordered by id skips p1 and p2 and returns p3 and p4.
		Query page = dao.createQuery("select name from orm_demo where name like :n order by id").addParameter("n", "p", LikeType.R);
		page.setPageNo(2).setPageSize(2);
		assertEquals(Arrays.asList("p3", "p4"), dao.queryForObjects(page, String.class));
		// The count of 5 only holds when no earlier p rows remain; the test deletes them at its
		// end.
		assertEquals(Integer.valueOf(5), dao.queryForInteger(dao.createQuery("select count(*) from orm_demo where name like 'p%'")));

		try {
			// The statement, with its always-true or clause after an empty literal, must raise
			// SqlInjectionException instead of running.
			dao.queryForList(dao.createQuery("select * from orm_demo where name = '' or 1=1"));
			fail("injection not refused");
		} catch (SqlInjectionException expected) {
		}

		// 默认值与注释须落到各自的位置（BaseDAO -> Dialect.addColumn）
		assertTrue(dao.addColumn("orm_demo", "memo", ColumnType.VARCHAR, "abc", "memo note"));
		Column memo = null;
		for (Column c : dao.columns("orm_demo")) {
			if ("memo".equals(c.getName())) {
				memo = c;
			}
		}
		assertEquals("memo note", memo.getDesc());
		// The default comes back as the quoted SQL literal, not as the bare text abc.
		assertEquals("'abc'", memo.getDefaultVal());
		assertTrue(dao.dropColumn("orm_demo", "memo"));
		// Removes the paging rows so that reruns start without them.
		dao.execute(dao.createQuery("delete from orm_demo where name like 'p%'"));
	}

	@Test
	public void db2PageBoundsFollowOffsetAndPageSize() {
		// Query passes the page size as limit: page 3 of 10 rows is rows 21 to 30
		String sql = new com.eldero.common.util.jdbc.DB2Dialect().getLimitString("select id, name from t order by id", 20, 10);
		// Offset 20 and size 10 give the 1-based row bounds 21 and 30.
		assertTrue(sql, sql.endsWith("between 21 and 30"));
	}

	@Test
	public void defaultIdGeneratorGivesDistinctIdsInOneDay() {
		// HashSet.add returns false on a repeat, so 1000 ids made in a row must all differ.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			assertTrue(ids.add(new DefaultIdGenerator().generate()));
		}
	}

	@Test
	public void sqlServerPagingKeepsLiteralsAndFindsOrderByAfterNewline() {
		// The literal 'Bob' must survive unchanged, the order by after the newline must be found,
		// and size 10 must appear as TOP(10).
		String sql = new com.eldero.common.util.jdbc.SQLServerDialect().getLimitString("select id from t where name = 'Bob'\norder by id", 0, 10);
		assertTrue(sql, sql.contains("'Bob'") && sql.contains("TOP(10)"));
	}

	@Test
	public void secondDataSourceSwitch() throws Exception {
		// database() names the schema the current connection uses, so it shows which data source
		// answered.
		Query db = orm.createQuery("select database()");
		assertEquals("eldero", orm.queryForObject(db, String.class));
		assertNotNull(DataSourceManager.getDataSourcesConfig("ext"));
		// The switch applies only to the calling thread; changePrior in finally restores the
		// previous alias even when an assertion fails.
		DataSourceSwitch.change("ext");
		try {
			assertEquals("ext", DataSourceSwitch.getCurrentAlias());
			assertEquals("eldero_ext", orm.queryForObject(db, String.class));
			// 另一线程不受本线程切换影响
			final String[] other = new String[1];
			// The one-element array carries the result out of the Runnable; join makes the main
			// thread read it only after the thread has finished.
			Thread t = new Thread(new Runnable() {
				public void run() {
					other[0] = orm.queryForObject(orm.createQuery("select database()"), String.class);
				}
			});
			t.start();
			t.join();
			assertEquals("eldero", other[0]);
		} finally {
			DataSourceSwitch.changePrior();
		}
		assertEquals("eldero", orm.queryForObject(db, String.class));
	}

	@Test
	public void tableShardingThroughSwitch() throws Exception {
		// The two physical tables orm_shard_0 and orm_shard_1 stand behind the logical table
		// orm_shard.
		for (int i = 0; i < 2; i++) {
			drop("orm_shard_" + i);
			orm.createTable("create table orm_shard_" + i + " (id int, name varchar(20))");
		}
		// sharding.xml 与 extend_db 下的数据源文件写进测试用的web根目录，按启动时的顺序加载
		DataSourceConfig def = DataSourceManager.getDefaultDataSourceConfig();
		File config = new File(BaseInfo.getRealPath(), "WEB-INF/config");
		File xml = new File(config, "sharding.xml");
		File props = new File(config, "extend_db/i5shard.properties");
		FileUtils.writeStringToFile(xml, "<shardings><sharding db-alias=\"i5shard\"><sharding-tables>"
				+ "<sharding-table table-name=\"orm_shard\" column-name=\"id\" sharding-num=\"2\" sharding-class=\""
				+ ModSharding.class.getName() + "\"/></sharding-tables></sharding></shardings>", "UTF-8");
		// The shard source copies the default source's connection settings, so the alias i5shard
		// reaches the same database.
		FileUtils.writeStringToFile(props, "alias=i5shard\ndbtype=" + def.getDbType() + "\nip=" + def.getIp() + "\nport=" + def.getPort()
				+ "\ndbname=" + def.getDbName() + "\nusername=" + def.getDbUser() + "\npassword=" + def.getDbPassword()
				+ "\nminimumConnectionCount=1\n", "UTF-8");
		try {
			// Sharding is loaded before the custom data sources, the start order. The files are
			// deleted in finally so that they do not stay in the web root.
			DataSourceManager.loadSharding();
			DataSourceManager.loadCustomDataSource();
		} finally {
			xml.delete();
			props.delete();
		}
		assertNotNull(DataSourceManager.getDataSourcesConfig("i5shard").getTableShardings());
		DataSourceSwitch.change("i5shard");
		try {
			// Ids 1 to 5 go through the modulo rule: 2 and 4 go to orm_shard_0, and 1, 3 and 5 to
			// orm_shard_1. That gives the counts 2 and 3 checked below.
			for (int id = 1; id <= 5; id++) {
				orm.execute(orm.createQuery("insert into orm_shard (id, name) values (:id, :name)").addParameter("id", id).addParameter("name", "n" + id));
			}
			assertEquals("n4", orm.queryForObject(orm.createQuery("select name from orm_shard where id = :id").addParameter("id", 4), String.class));
		} finally {
			DataSourceSwitch.changePrior();
			// The alias is removed after switching back, so later code cannot reach it.
			DataSourceManager.removeDataSource("i5shard");
		}
		// These counts are read on the default source, straight from the physical tables.
		assertEquals(Integer.valueOf(2), orm.queryForInteger(orm.createQuery("select count(*) from orm_shard_0")));
		assertEquals(Integer.valueOf(3), orm.queryForInteger(orm.createQuery("select count(*) from orm_shard_1")));
		drop("orm_shard_0");
		drop("orm_shard_1");
	}

	@Test
	public void quartzTablesReadThroughDaos() throws Exception {
		// Quartz 以 前缀+大写表名 访问；按实体注解建出这些表（MariaDB 表名区分大小写）
		Class<?>[] entities = { QrtzJobDetails.class, QrtzTriggers.class, QrtzSimpleTriggers.class, QrtzCronTriggers.class,
				QrtzSimpropTriggers.class, QrtzBlobTriggers.class, QrtzCalendars.class, QrtzPausedTriggerGrps.class,
				QrtzFiredTriggers.class, QrtzSchedulerState.class, QrtzLocks.class };
		// names[i] pairs with entities[i]; each table is built from the entity's annotations under
		// i5qz_ plus the upper-case name.
		String[] names = { "JOB_DETAILS", "TRIGGERS", "SIMPLE_TRIGGERS", "CRON_TRIGGERS", "SIMPROP_TRIGGERS", "BLOB_TRIGGERS",
				"CALENDARS", "PAUSED_TRIGGER_GRPS", "FIRED_TRIGGERS", "SCHEDULER_STATE", "LOCKS" };
		for (int i = 0; i < names.length; i++) {
			drop("i5qz_" + names[i]);
			orm.createTable(entities[i], "i5qz_" + names[i]);
		}
		// A private scheduler with one worker thread and a JDBC store using the i5qz_ prefix. Its
		// connections come from TaskDbDataSource, so it writes to the database the DAOs read.
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", "I5Sched");
		p.setProperty("org.quartz.threadPool.threadCount", "1");
		p.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
		p.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
		p.setProperty("org.quartz.jobStore.tablePrefix", "i5qz_");
		p.setProperty("org.quartz.jobStore.dataSource", "eldero");
		p.setProperty("org.quartz.dataSource.eldero.connectionProvider.class", TaskDbDataSource.class.getName());
		// The scheduler is never started, so no trigger fires; scheduleJob still writes the job
		// and trigger rows.
		Scheduler s = new StdSchedulerFactory(p).getScheduler();
		try {
			// The simple trigger starts an hour ahead and repeats hourly; the second trigger
			// attaches to the stored job j1 with a daily cron at 03:00.
			s.scheduleJob(JobBuilder.newJob(NoopJob.class).withIdentity("j1", "g1").storeDurably().build(),
					TriggerBuilder.newTrigger().withIdentity("t1", "g1").startAt(new Date(System.currentTimeMillis() + 3600000L))
							.withSchedule(SimpleScheduleBuilder.repeatHourlyForever()).build());
			s.scheduleJob(TriggerBuilder.newTrigger().withIdentity("t2", "g1").forJob("j1", "g1")
					.withSchedule(CronScheduleBuilder.cronSchedule("0 0 3 * * ?")).build());

			List<QrtzJobDetails> jobs = SpringUtil.getBean(QrtzJobDetailsDAO.class)
					.queryForEntities(orm.createQuery("select * from i5qz_JOB_DETAILS"));
			assertEquals(1, jobs.size());
			assertEquals(NoopJob.class.getName(), jobs.get(0).getJob_class_name());
			assertEquals("I5Sched", jobs.get(0).getSched_name());

			QrtzTriggersDAO triggersDAO = SpringUtil.getBean(QrtzTriggersDAO.class);
			// Ordering by trigger_name puts t1, the SIMPLE trigger, before t2; the index checks
			// below rely on that order.
			List<QrtzTriggers> triggers = triggersDAO.queryForEntities(
					orm.createQuery("select * from i5qz_TRIGGERS where trigger_group = :g order by trigger_name").addParameter("g", "g1"));
			assertEquals(2, triggers.size());
			assertEquals("SIMPLE", triggers.get(0).getTrigger_type());
			assertEquals("WAITING", triggers.get(0).getTrigger_state());
			assertNotNull(triggers.get(0).getNext_fire_time());
			assertEquals("j1", triggers.get(1).getJob_name());

			QrtzCronTriggers cron = SpringUtil.getBean(QrtzCronTriggersDAO.class)
					.queryForEntity(orm.createQuery("select * from i5qz_CRON_TRIGGERS"));
			assertEquals("0 0 3 * * ?", cron.getCron_expression());
		} finally {
			// The scheduler is shut down before its tables are dropped, also when an assertion
			// fails.
			s.shutdown();
			for (String name : names) {
				drop("i5qz_" + name);
			}
		}
	}
}
