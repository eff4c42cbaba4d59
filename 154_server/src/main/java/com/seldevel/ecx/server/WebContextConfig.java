package com.seldevel.ecx.server;

import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC set-up of each part's web context. Not a @Configuration, so that the root context's
 * scan leaves it out; {@link WebContexts} registers it in each web context. JSON (with the root
 * context's ObjectMapper) comes before XML.
 */
@EnableWebMvc
public class WebContextConfig implements WebMvcConfigurer {
    private final ObjectProvider<ObjectMapper> objectMapper;

    public WebContextConfig(ObjectProvider<ObjectMapper> objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        MappingJackson2HttpMessageConverter json = null;
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof MappingJackson2HttpMessageConverter) {
                json = (MappingJackson2HttpMessageConverter) converter;
            }
        }
        if (json == null) {
            return;
        }
        objectMapper.ifUnique(json::setObjectMapper);
        converters.remove(json);
        int xml = 0;
        while (xml < converters.size() && !(converters.get(xml) instanceof MappingJackson2XmlHttpMessageConverter)) {
            xml++;
        }
        converters.add(xml, json);
    }
}
