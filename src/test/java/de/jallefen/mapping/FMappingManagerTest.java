/*
 * Tests how FMappingManager builds an FMapping from annotated classes and what that mapping
 * exposes. It covers field names, the persistence part (table, keys, select columns, insert
 * values, key conditions, relations to child entities), class-based persistence through
 * IPersistable, and the configuration part. The nested classes serve as fixtures, and the manager
 * returns one cached mapping per class. Key conditions are captured by a proxy that records each
 * call made on it. Unsuitable classes must fail with an FMappingException that names the class and
 * the problem.
 */
package de.jallefen.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.mapping.base.EFieldMode;
import de.jallefen.mapping.base.annotations.AMappable;
import de.jallefen.mapping.base.annotations.AMappableField;
import de.jallefen.mapping.configuration.FConfigurationMapping;
import de.jallefen.mapping.configuration.annotations.AConfigurable;
import de.jallefen.mapping.configuration.annotations.AConfigurationEntry;
import de.jallefen.mapping.persistence.EKeyMode;
import de.jallefen.mapping.persistence.FPersistenceKeyInfo;
import de.jallefen.mapping.persistence.FPersistenceMapping;
import de.jallefen.mapping.persistence.IPersistable;
import de.jallefen.mapping.persistence.annotations.APersistable;
import de.jallefen.mapping.persistence.annotations.APersistableField;
import de.jallefen.mapping.persistence.annotations.APersistableKey;
import de.jallefen.mapping.persistence.annotations.APersistableRelation;
import de.jallefen.mapping.persistence.relation.FPersistenceRelation;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.ICondition;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FMappingManagerTest {

	@AMappable
	@APersistable(Table = "orders")
	public static class FOrder {
		@APersistableKey
		@APersistableField(Column = "order_id")
		private Long mId;
		@APersistableField
		private String mTitle;
		@APersistableField(SelectOnly = true)
		private Integer mTotal;
		/**
		 * Mapped as "Note", but without a persistence annotation it appears in neither the select
		 * columns nor the insert values.
		 */
		private String mNote;
		@APersistableRelation(Optional = true)
		private ArrayList<FItem> mItems;
		@APersistableRelation(Optional = true)
		private FItem[] mExtras;

		public Long getId() { return mId; }
		public void setId(Long pId) { mId = pId; }
		public String getTitle() { return mTitle; }
		public void setTitle(String pTitle) { mTitle = pTitle; }
		public Integer getTotal() { return mTotal; }
		public void setTotal(Integer pTotal) { mTotal = pTotal; }
		public String getNote() { return mNote; }
		public void setNote(String pNote) { mNote = pNote; }
		public ArrayList<FItem> getItems() { return mItems; }
		public void setItems(ArrayList<FItem> pItems) { mItems = pItems; }
		public FItem[] getExtras() { return mExtras; }
		public void setExtras(FItem[] pExtras) { mExtras = pExtras; }
	}

	/**
	 * ANNOTATED mode maps only fields marked AMappableField, which gives "ItemId" and "Order";
	 * mIgnored is skipped. New instances come from the static create method.
	 */
	@AMappable(FieldMode = EFieldMode.ANNOTATED)
	@APersistable(Table = "items", FactoryMethod = "create")
	public static class FItem {
		/**
		 * A manual key means the mapping has no auto key.
		 */
		@APersistableKey(KeyMode = EKeyMode.MANUALLY)
		@APersistableField(Column = "item_id")
		@AMappableField
		private Integer mItemId;
		/**
		 * Shares the order's key column, and transferData copies the parent key into it; it is
		 * mapped as "Order" through fetchOrder and storeOrder instead of the usual getter and
		 * setter names.
		 */
		@APersistableField(Column = "order_id")
		@AMappableField(Name = "Order", Getter = "fetchOrder", Setter = "storeOrder")
		private Long mOrderId;
		private String mIgnored;

		public static FItem create() { return new FItem(); }
		public Integer getItemId() { return mItemId; }
		public void setItemId(Integer pItemId) { mItemId = pItemId; }
		public Long fetchOrder() { return mOrderId; }
		public void storeOrder(Long pOrderId) { mOrderId = pOrderId; }
	}

	/** Class based persistence through IPersistable. */
	public static class FSetting implements IPersistable {
		private String mKey;
		private String mValue;

		public String getTable() { return "settings"; }
		/**
		 * Names the key by field name with manual mode, so the key value is part of the insert
		 * values.
		 */
		public FPersistenceKeyInfo getKeyInfo() { return new FPersistenceKeyInfo().addKeyField("mKey", EKeyMode.MANUALLY); }
		public String getKey() { return mKey; }
		public void setKey(String pKey) { mKey = pKey; }
		public String getValue() { return mValue; }
		public void setValue(String pValue) { mValue = pValue; }
	}

	/**
	 * Entries are found by EntryName when it is given and otherwise by the lower-cased field name
	 * ("host"); the unannotated mOther is not a configuration entry.
	 */
	@AConfigurable(ConfigName = "server")
	public static class FServerConfig {
		@AConfigurationEntry(EntryName = "listen-port")
		private int mPort;
		@AConfigurationEntry
		private String mHost;
		private String mOther;

		public int getPort() { return mPort; }
		public void setPort(int pPort) { mPort = pPort; }
		public String getHost() { return mHost; }
		public void setHost(String pHost) { mHost = pHost; }
		public String getOther() { return mOther; }
		public void setOther(String pOther) { mOther = pOther; }
	}

	/**
	 * Has a getter but no setter, so building its mapping must fail.
	 */
	@AMappable
	public static class FNoSetter {
		private String mName;

		public String getName() { return mName; }
	}

	@AMappable
	@APersistable(Table = "broken")
	public static class FAbstractRelation {
		@APersistableKey
		@APersistableField
		private Long mId;
		@APersistableRelation
		private List<FItem> mItems;

		public Long getId() { return mId; }
		public void setId(Long pId) { mId = pId; }
		public List<FItem> getItems() { return mItems; }
		public void setItems(List<FItem> pItems) { mItems = pItems; }
	}

	/** Records the equals conditions asked for. */
	private static ICondition recorder(final List<String> pCalls) {
		// Each call on the proxy is recorded as method name plus arguments, and the proxy returns
		// itself so chained condition calls keep working.
		return (ICondition) Proxy.newProxyInstance(ICondition.class.getClassLoader(), new Class<?>[] {ICondition.class},
			new InvocationHandler() {
				public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
					pCalls.add(pMethod.getName() + " " + Arrays.toString(pArgs));
					return pProxy;
				}
			});
	}

	@Test
	public void persistenceMappingOfAnnotatedEntity() throws Exception {
		FMapping<FOrder> tMapping = FMappingManager.getInstance().getMapping(FOrder.class);
		// Asking with an instance returns the same cached mapping as asking with the class.
		assertSame(tMapping, FMappingManager.getInstance().getMapping(new FOrder()));
		// Field names follow the order in which the fields are declared.
		assertArrayEquals(new String[] {"Id", "Title", "Total", "Note", "Items", "Extras"}, tMapping.getFieldNames());
		assertNull(tMapping.getField("Missing"));

		FPersistenceMapping<FOrder> tPersistence = tMapping.getPersistenceMapping();
		assertEquals("orders", tPersistence.getTable());
		assertTrue(tPersistence.newInstance() instanceof FOrder);
		assertTrue(tPersistence.hasAutoKey());
		// The auto key type comes from the declared type of mId.
		assertEquals(Long.class, tPersistence.getAutoKeyType());
		// Sorted because the column order is not fixed; columns are prefixed with the table, and a
		// field without a Column name uses its mapped name, such as "Title".
		List<String> tColumns = new ArrayList<String>(tPersistence.getSelectColumns());
		java.util.Collections.sort(tColumns);
		assertEquals(Arrays.asList("orders.Title", "orders.Total", "orders.order_id"), tColumns);

		FOrder tOrder = new FOrder();
		tOrder.setId(7L);
		tOrder.setTitle("first");
		tOrder.setTotal(3);
		// Insert values are keyed by bare column name and leave out the select-only Total and the
		// auto key order_id.
		Map<String, Object> tInsert = tPersistence.getInsertValues(tOrder);
		assertEquals("first", tInsert.get("Title"));
		assertFalse(tInsert.containsKey("Total"));
		assertFalse(tInsert.containsKey("order_id"));
		List<String> tCalls = new ArrayList<String>();
		// The key condition must be a single equals on the table-qualified key column with the
		// order's id 7.
		tPersistence.getKeyCondition(EQueryType.SELECT, recorder(tCalls), tOrder);
		assertEquals(Arrays.asList("equals [orders.order_id, 7]"), tCalls);

		// relations: a collection and an array of a static nested entity with factory method
		FPersistenceRelation<?> tItems = tPersistence.getPersistenceRelation("Items");
		FPersistenceRelation<?> tExtras = tPersistence.getPersistenceRelation("Extras");
		assertEquals(FItem.class, tItems.getChildType());
		assertEquals(FItem.class, tExtras.getChildType());
		FPersistenceMapping<?> tChild = tItems.getChildMapping().getPersistenceMapping();
		// The child instance is built through the create factory method.
		FItem tItem = (FItem) tChild.newInstance();
		// Copies the parent key 7 into the child's order field through storeOrder.
		tItems.transferData(tOrder, tItem);
		assertEquals(Long.valueOf(7L), tItem.fetchOrder());
		// The same call fills the ArrayList field with one item and the array field with an array
		// of length 2.
		tItems.setChildsToParent(tOrder, Arrays.asList(tItem));
		tExtras.setChildsToParent(tOrder, Arrays.asList(tItem, FItem.create()));
		assertSame(tItem, tOrder.getItems().get(0));
		assertEquals(2, tOrder.getExtras().length);
		assertArrayEquals(new String[] {"ItemId", "Order"}, tItems.getChildMapping().getFieldNames());
		assertFalse(tChild.hasAutoKey());
	}

	/** A node whose children are nodes again. */
	@AMappable
	@APersistable(Table = "nodes")
	public static class FTreeNode {
		@APersistableKey
		@APersistableField(Column = "node_id")
		private Long mId;
		@APersistableRelation(Optional = true)
		private ArrayList<FTreeNode> mChildren;

		public Long getId() { return mId; }
		public void setId(Long pId) { mId = pId; }
		public ArrayList<FTreeNode> getChildren() { return mChildren; }
		public void setChildren(ArrayList<FTreeNode> pChildren) { mChildren = pChildren; }
	}

	@Test
	public void relationBackToItsOwnClass() throws Exception {
		FMapping<FTreeNode> tMapping = FMappingManager.getInstance().getMapping(FTreeNode.class);
		// The relation's child mapping is the same cached instance, so building a mapping for a
		// class that refers to itself finishes.
		assertSame(tMapping, tMapping.getPersistenceMapping().getPersistenceRelation("Children").getChildMapping());
	}

	@Test
	public void persistenceMappingOfPersistableClass() throws Exception {
		// FSetting has no annotations; its table and key come from the IPersistable methods.
		FPersistenceMapping<FSetting> tPersistence = FMappingManager.getInstance().getMapping(FSetting.class).getPersistenceMapping();
		assertEquals("settings", tPersistence.getTable());
		assertEquals(1, tPersistence.getPersistenceKeyFields().size());
		FSetting tSetting = new FSetting();
		tSetting.setKey("k");
		tSetting.setValue("v");
		// Both the manual key and the value appear under names taken from the accessor properties,
		// "Key" and "Value".
		assertEquals("v", tPersistence.getInsertValues(tSetting).get("Value"));
		assertEquals("k", tPersistence.getInsertValues(tSetting).get("Key"));
	}

	@Test
	public void configurationMapping() throws Exception {
		FMapping<FServerConfig> tMapping = FMappingManager.getInstance().getMapping(FServerConfig.class);
		// Without APersistable the mapping has no persistence part.
		assertFalse(tMapping.hasPersistenceMapping());
		FConfigurationMapping<FServerConfig> tConfiguration = tMapping.getConfigurationMapping();
		assertEquals("server", tConfiguration.getConfiguration());
		assertTrue(tConfiguration.hasConfigurationField("listen-port"));
		assertTrue(tConfiguration.hasConfigurationField("host"));
		assertFalse(tConfiguration.hasConfigurationField("other"));
		FServerConfig tConfig = new FServerConfig();
		// The entry name leads to its mapping field, whose invokeSet calls setPort with 8080.
		tConfiguration.getConfigurationField("listen-port").getMappingField().invokeSet(tConfig, 8080);
		assertEquals(8080, tConfig.getPort());
	}

	@Test
	public void readerAndMapperErrors() {
		try {
			FMappingManager.getInstance().getMapping(FNoSetter.class);
			fail();
		} catch (FMappingException tExpected) {
			// The message names the class and field, then the setter it expected.
			assertEquals(FNoSetter.class.getName() + "#Name: set method [setName()] required", tExpected.getMessage());
		}
		try {
			FMappingManager.getInstance().getMapping(FAbstractRelation.class);
			fail();
		} catch (FMappingException tExpected) {
			// The message names the abstract relation type, not the entity class.
			assertEquals(List.class.getName() + ": class of relation base type is abstract", tExpected.getMessage());
		}
	}
}
