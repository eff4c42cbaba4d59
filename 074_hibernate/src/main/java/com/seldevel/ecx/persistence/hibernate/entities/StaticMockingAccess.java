package com.seldevel.ecx.persistence.hibernate.entities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.aspectj.runtime.internal.CFlowCounter;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;

/**
 * The entities' woven static-mocking code reads members that the AspectJ compiler put into
 * spring-aspects' mocking aspects as synthetic, which Java source cannot name; they are reached
 * here by reflection.
 */
final class StaticMockingAccess {
	private static final String PREFIX = "ajc$inlineAccessFieldGet$org_springframework_mock_staticmock_AbstractMethodMockingControl"
			+ "$org_springframework_mock_staticmock_AbstractMethodMockingControl$";

	private StaticMockingAccess() {
	}

	/** Whether the calling thread runs inside the mocking aspect's control flow. */
	static boolean cflowValid() {
		try {
			Field counter = AnnotationDrivenStaticEntityMockingControl.class.getField("ajc$cflowCounter$1");
			return ((CFlowCounter) counter.get(null)).isValid();
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	static boolean recording(AbstractMethodMockingControl control) {
		return (Boolean) read("recording", control);
	}

	static AbstractMethodMockingControl.Expectations expectations(AbstractMethodMockingControl control) {
		return (AbstractMethodMockingControl.Expectations) read("expectations", control);
	}

	private static Object read(String field, AbstractMethodMockingControl control) {
		try {
			Method getter = AbstractMethodMockingControl.class.getMethod(PREFIX + field, AbstractMethodMockingControl.class);
			return getter.invoke(null, control);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("static mocking aspect without " + field, e);
		}
	}
}
