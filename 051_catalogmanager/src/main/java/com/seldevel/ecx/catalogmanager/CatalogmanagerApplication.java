/*
 * Starts the catalog manager as a Spring Boot application, adding the bean definitions from
 * Beans.xml on the classpath to the auto-configured context.
 */
package com.seldevel.ecx.catalogmanager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication
@ImportResource("classpath:Beans.xml")
public class CatalogmanagerApplication {

	public static void main(String[] args) {
		SpringApplication.run(CatalogmanagerApplication.class, args);
	}
}
