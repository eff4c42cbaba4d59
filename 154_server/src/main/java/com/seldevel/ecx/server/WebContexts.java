/*
 * Registers one DispatcherServlet and one forwarding filter for each matching web properties file
 * on the classpath while the servlet container starts. setApplicationContext runs when the root
 * context creates this bean, so root is set by the time onStartup builds each child context.
 * webContext makes an annotation context whose bean loading adds a scan for controllers and
 * controller advice in that part's packages. The DispatcherServlet refreshes that context itself,
 * so the scan runs when the servlet starts.
 */
package com.seldevel.ecx.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Makes one DispatcherServlet per {@code classpath*:META-INF/ecx/*-web.properties}: it serves
 * {@code <path>/*} (and {@code <path>} as {@code <path>/}), and its web context (child of the root context) holds the controllers and
 * controller advice of {@code packages} plus the common exception handlers. Uploads go through the
 * root context's multipart set-up ({@code spring.servlet.multipart.*}).
 */
public class WebContexts implements ServletContextInitializer, ApplicationContextAware {
    /**
     * Each match stands for one part, and its file name minus "-web.properties" becomes the
     * servlet name and context id; for example, catalog-web.properties gives "catalog".
     */
    static final String WEB_FILES = "classpath*:META-INF/ecx/*-web.properties";
    /**
     * This is appended to every part's packages, so each web context also picks up the shared
     * exception handlers.
     */
    static final String COMMON_ADVICE = "com.syncsort.dp.xsb.api.commons.exception";
    private static final Logger logger = LoggerFactory.getLogger(WebContexts.class);

    private ApplicationContext root;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.root = applicationContext;
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        Resource[] files;
        try {
            // The classpath* prefix lists matches in every classpath root, so each jar can add one
            // part; no match leaves the servlet context without any DispatcherServlet.
            files = new PathMatchingResourcePatternResolver().getResources(WEB_FILES);
        } catch (IOException e) {
            throw new ServletException("cannot list " + WEB_FILES, e);
        }
        for (Resource file : files) {
            Properties web = new Properties();
            try (InputStream in = file.getInputStream()) {
                web.load(in);
            } catch (IOException e) {
                throw new ServletException("cannot read " + file, e);
            }
            String name = file.getFilename().replace("-web.properties", "");
            String path = StringUtils.trimTrailingCharacter(web.getProperty("path", "").trim(), '/');
            // For example, "a.b, c.d" gives [a.b, c.d, COMMON_ADVICE], since tokenizing trims each
            // token and drops empty ones; with no packages property only the common package is
            // scanned.
            String[] packages = StringUtils.tokenizeToStringArray(web.getProperty("packages", "") + "," + COMMON_ADVICE, ",");

            ServletRegistration.Dynamic servlet = servletContext.addServlet(name, new DispatcherServlet(webContext(name, packages)));
            servlet.addMapping(path + "/*");
            // Loading at start-up refreshes the web context then, so a failure in the controller
            // scan shows during start rather than on the first request.
            servlet.setLoadOnStartup(1);
            // the bare base path (as the loopback calls name it) is the controllers' "/"
            servletContext.addFilter(name + "-base", (Filter) (request, response, chain) ->
                    request.getRequestDispatcher(path + "/").forward(request, response))
                    .addMappingForUrlPatterns(null, false, path);
            // The root context's MultipartConfigElement, when one exists, is applied; when it is
            // absent the servlet gets no multipart configuration.
            root.getBeanProvider(MultipartConfigElement.class).ifAvailable(servlet::setMultipartConfig);
            logger.info("{}: {}/* -> {}", name, path, StringUtils.arrayToCommaDelimitedString(packages));
        }
    }

    /**
     * The scan runs inside loadBeanDefinitions, during refresh and after the registered
     * WebContextConfig is loaded. With default filters off, it takes only classes carrying the two
     * annotations added below.
     */
    private AnnotationConfigWebApplicationContext webContext(String name, String[] packages) {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext() {
            @Override
            protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) {
                super.loadBeanDefinitions(beanFactory);
                ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(beanFactory, false, getEnvironment());
                scanner.setResourceLoader(this);
                scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
                scanner.addIncludeFilter(new AnnotationTypeFilter(ControllerAdvice.class));
                scanner.scan(packages);
            }
        };
        context.setId(name);
        context.setDisplayName(name);
        // With root as parent, controllers can inject root services, and WebContextConfig can
        // reach the root ObjectMapper.
        context.setParent(root);
        context.register(WebContextConfig.class);
        return context;
    }
}
