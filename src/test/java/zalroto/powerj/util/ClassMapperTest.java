/*
 * Exercises ClassMapper on a small Bean that has a getter and setter pair, a boolean is-getter and
 * a public field. It covers typed reads and writes by property name, aliases that are still found
 * after a remap, a custom PropertyInvoker that takes over each access, and the failures for
 * unknown or mistyped names.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class ClassMapperTest {
	public static class Bean {
		private String name;
		private boolean active;
		public int count;
		public String getName() { return name; }
		public void setName(String n) { name = n; }
		public boolean isActive() { return active; }
		public void setActive(boolean a) { active = a; }
	}

	@Test
	void readsAndWritesPropertiesByNameAndAlias() throws Exception {
		ClassMapper mapper = new ClassMapper(Bean.class);
		Bean bean = new Bean();
		// The capitalised name "Name" is expected to reach setName.
		mapper.writePropertyAsString(bean, "Name", "Ann");
		mapper.writePropertyAsInt(bean, "count", 4);
		// The boolean property goes through isActive and setActive.
		mapper.writePropertyAsObject(bean, "active", Boolean.TRUE);
		assertEquals("Ann", bean.getName());
		assertEquals("Ann", mapper.readPropertyAsString(bean, "name"));
		assertEquals(4, mapper.readPropertyAsInt(bean, "count"));
		assertEquals(Boolean.TRUE, mapper.readPropertyAsObject(bean, "active"));

		mapper.addAlias("name", "label");
		assertEquals("Ann", mapper.readPropertyAsObject(bean, "label"));
		mapper.setMappedClass(Bean.class);
		// After the remap the alias still resolves to the same property.
		mapper.remapProperties();
		assertNotNull(mapper.findProperty("name"));
		assertNotNull(mapper.findProperty("label"));
		assertEquals("Ann", mapper.readPropertyAsObject(bean, "label"));
	}

	@Test
	void invokerTakesOverAccessAndUnknownNamesFail() throws Exception {
		// The invoker ignores the value it is given and reports which method it was handed.
		PropertyInvoker invoker = new PropertyInvoker() {
			public Object invokeRead(Object m, Object o, Method method, Field field) throws IllegalAccessException {
				return "via " + method.getName();
			}
			public void invokeWrite(Object m, Object o, Object v, Method method, Field field) {
				((Bean)o).setName("set by " + method.getName());
			}
		};
		ClassMapper mapper = new ClassMapper(Bean.class, invoker, true);
		Bean bean = new Bean();
		mapper.writePropertyAsObject(bean, "name", "x");
		assertEquals("set by setName", bean.getName());
		assertEquals("via getName", mapper.readPropertyAsObject(bean, "name"));
		// With the invoker cleared, reads and writes go straight to the bean again.
		mapper.setInvoker(null);
		mapper.writePropertyAsObject(bean, "name", "y");
		assertEquals("y", mapper.readPropertyAsObject(bean, "name"), "the mappers follow a new invoker");

		ClassMapper plain = new ClassMapper(Bean.class);
		// Each failure has its own type: an unknown name, an empty name, and an int read of a
		// String property; the NoThrow read gives 0 in place of an exception.
		assertThrows(IllegalAccessException.class, () -> plain.readPropertyAsObject(bean, "missing"));
		assertThrows(NullPointerException.class, () -> plain.readPropertyAsObject(bean, ""));
		assertThrows(IllegalArgumentException.class, () -> plain.readPropertyAsInt(bean, "name"));
		assertEquals(0, plain.readPropertyAsIntNoThrow(bean, "missing"));
	}
}
