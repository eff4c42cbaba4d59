package com.seldevel.ecx.server;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

/**
 * Bean names in the one root context: each part had its own context, so two parts may hold
 * classes of the same simple name. A class keeps its usual name (the given one, else its
 * decapitalized simple name) unless another class already holds that default name; then it is
 * named by its fully qualified class name.
 */
public class PartBeanNameGenerator extends AnnotationBeanNameGenerator {

    @Override
    public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
        String name = super.generateBeanName(definition, registry);
        if (registry.containsBeanDefinition(name)
                && !name.equals(definition.getBeanClassName())
                && !String.valueOf(registry.getBeanDefinition(name).getBeanClassName()).equals(definition.getBeanClassName())
                && name.equals(buildDefaultBeanName(definition, registry))) {
            return definition.getBeanClassName();
        }
        return name;
    }
}
