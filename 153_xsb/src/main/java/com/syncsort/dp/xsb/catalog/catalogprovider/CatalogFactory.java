package com.syncsort.dp.xsb.catalog.catalogprovider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives a catalog by its name. A catalog's {@link CatalogInstanceFactory} is either registered
 * under the name (setFactories / register) or is the bean named "&lt;name&gt;CatalogFactory"
 * (e.g. hypervisorCatalogFactory); names are compared ignoring case.
 */
@Component
public class CatalogFactory implements ApplicationContextAware {

	private final Map<String, CatalogInstanceFactory> factories = new ConcurrentHashMap<String, CatalogInstanceFactory>();

	private ApplicationContext ctx;

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.ctx = ctx;
	}

	public void setFactories(Map<String, CatalogInstanceFactory> factories) {
		for (Map.Entry<String, CatalogInstanceFactory> e : factories.entrySet()) {
			register(e.getKey(), e.getValue());
		}
	}

	public void register(String catalogName, CatalogInstanceFactory factory) {
		factories.put(catalogName.toLowerCase(), factory);
	}

	/** The catalog of that name; throws XSBInvalidSupportedObjectTypeException when none is known. */
	public Catalog getCatalog(String catalogName, Map<String, String> options) {
		CatalogInstanceFactory factory = findFactory(catalogName);
		Catalog catalog = factory == null ? null : factory.getCatalog(catalogName, options);
		if (catalog == null) {
			throw new XSBInvalidSupportedObjectTypeException("No catalog named " + catalogName);
		}
		return catalog;
	}

	private CatalogInstanceFactory findFactory(String catalogName) {
		String key = catalogName == null ? "" : catalogName.toLowerCase();
		CatalogInstanceFactory factory = factories.get(key);
		if (factory == null && ctx != null) {
			for (String beanName : ctx.getBeanNamesForType(CatalogInstanceFactory.class)) {
				if (beanName.equalsIgnoreCase(key + "CatalogFactory")) {
					factory = ctx.getBean(beanName, CatalogInstanceFactory.class);
					factories.put(key, factory);
				}
			}
		}
		return factory;
	}
}
