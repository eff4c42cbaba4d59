package com.seldevel.ecx.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.HttpEncodingAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.MultipartAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.ImportResource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * The start of the back end: one root context holding the services of every part (their
 * annotated classes and their {@code META-INF/ecx/*-beans.xml}), an embedded Tomcat, and one
 * DispatcherServlet per API part ({@code META-INF/ecx/*-web.properties}, see {@link WebContexts}).
 * Controllers stay out of the root context; each lives in its part's web context. The start classes
 * of other Spring Boot applications stay out too (051's catalog manager runs on its own), and so do
 * 140's older OS volume steps, whose bean names 137's newer steps hold (138 and 141 extend and create
 * them themselves).
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackages = {"com.seldevel.ecx", "com.syncsort.dp.xsb", "com.seldevel.dp.xsb"},
        nameGenerator = PartBeanNameGenerator.class,
        excludeFilters = {@Filter(type = FilterType.ANNOTATION,
                classes = {Controller.class, ControllerAdvice.class, SpringBootConfiguration.class}),
                @Filter(type = FilterType.REGEX,
                        pattern = "com\\.seldevel\\.ecx\\.serviceprovider\\.recovery\\.application\\.osvolume\\.OsVolume(Mount|Cleanup|LoadData)Step")})
@ImportResource("classpath*:META-INF/ecx/*-beans.xml")
@ImportAutoConfiguration({
        PropertyPlaceholderAutoConfiguration.class,
        ServletWebServerFactoryAutoConfiguration.class,
        EmbeddedWebServerFactoryCustomizerAutoConfiguration.class,
        HttpEncodingAutoConfiguration.class,
        MultipartAutoConfiguration.class,
        JacksonAutoConfiguration.class,
        DataSourceAutoConfiguration.class,
        JdbcTemplateAutoConfiguration.class,
        DataSourceTransactionManagerAutoConfiguration.class})
public class ServerApplication {

    @Bean
    public static WebContexts webContexts() {
        return new WebContexts();
    }

    public static void main(String[] args) {
        SpringApplication.run(ServerApplication.class, args);
    }
}
