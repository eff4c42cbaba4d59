package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.api.vadp.exception.PromptTextTranslationKeyMissingException;
import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

/**
 * Functionality to convert domain objects into resources and vice versa.
 */
public class ConfigurationResourceAssembler
{
    private final Translator translator;

    /**
     * Constructor which takes a translator
     *
     * @param translator
     */
    @Autowired
    public ConfigurationResourceAssembler(Translator translator)
    {
        // Fails at construction on a null translator, because every option conversion translates
        // its prompt text.
        this.translator = Objects.requireNonNull(translator);
    }

    /**
     * Converts a configuration to a configuration resource.
     *
     * @param configuration to convert
     * @return configuration resource, left empty if the configuration is {@code null}.
     */
    public ConfigurationResource toResource(Configuration configuration)
    {
        ConfigurationResource resource = new ConfigurationResource();
        // A null configuration gives an empty resource rather than null, so callers always get an
        // object back.
        if (configuration != null) {
            resource.setOptions(toOptionResources(configuration.getOptions()));
            resource.setName(configuration.getName());
            resource.setDisplayName(configuration.getDisplayName());
            resource.setComment(configuration.getComment());
            resource.setType(configuration.getType());
            resource.setVersion(configuration.getVersion());
            // Links may end up null, but the options list never does.
            resource.setLinks(toResource(configuration.getLinks()));
        }
        return resource;
    }

    /**
     * Converts a links objects from the domain to a links resource.
     *
     * @param links to convert
     * @return links resource or {@code null} of the provided links were {@code null}
     */
    private static ConfigurationResource.LinksResource toResource(Configuration.Links links)
    {
        if (links == null) {
            return null;
        }
        final ConfigurationResource.LinksResource resourceLinks = new ConfigurationResource.LinksResource();
        resourceLinks.setEdit(toLink(links.getEdit()));
        resourceLinks.setSelf(toLink(links.getSelf()));
        resourceLinks.setUp(toLink(links.getUp()));
        return resourceLinks;
    }

    /**
     * Converts a link object from the domain to a spring link object.
     *
     * @param link to convert
     * @return Spring HATEOAS {@link Link} or {@code null} of the provided link was {@code null}
     */
    private static Link toLink(com.seldevel.ecx.vadp.common.domain.Link link)
    {
        if (link == null) {
            return null;
        }
        final String href = link.getHref();
        final String rel = link.getRel();
        return Link.of(href, rel);
    }

    /**
     * Converts a list of options  objects from the domain to a list of option resource.
     *
     * @param options to convert
     * @return List of option resource, empty if the provided options were {@code null}
     */
    private List<ConfigurationResource.OptionResource> toOptionResources(List<Configuration.Option> options)
    {
        if (options == null) {
            // Returns a new mutable list rather than null, so callers need no null check.
            return new ArrayList<>();
        }
        // Option order is kept. A null element becomes an empty OptionResource rather than
        // failing.
        return options.stream()
                .map(this::toResource)
                .collect(Collectors.toList());
    }

    /**
     * Converts a option object from the domain to an option resource.
     *
     * @param option to convert
     * @return Option resource, left empty if the provided option was {@code null}
     */
    private ConfigurationResource.OptionResource toResource(Configuration.Option option)
    {
        ConfigurationResource.OptionResource resource = new ConfigurationResource.OptionResource();
        if (option != null) {
            resource.setAllowMultipleValues(option.getAllowMultipleValues());
            resource.setDefaultValue(option.getDefaultValue());
            resource.setDependencies(toDependencyResources(option.getDependencies()));
            resource.setName(option.getName());
            // A missing key aborts the whole configuration conversion, because the exception is
            // not caught here. The fields already set are discarded along with the resource.
            if (option.getPromptTextTranslationKey() == null) {
                throw new PromptTextTranslationKeyMissingException();
            }
            // The prompt text shown is the translated string, not the key itself.
            resource.setPromptText(translator.translateByKey(option.getPromptTextTranslationKey()));
            resource.setRequired(option.getRequired());
            resource.setSelectedValue(option.getSelectedValue());
            resource.setType(option.getType());
            resource.setValues(toValueResources(option.getValues()));
        }
        return resource;
    }

    /**
     * Converts a list of values objects from the domain to a list of value resource.
     *
     * @param values to convert
     * @return List of value resources, empty if the provided values were {@code null}
     */
    private List<ConfigurationResource.OptionResource.ValueResource> toValueResources(List<Configuration.Option.Value> values)
    {
        if (values == null) {
            return new ArrayList<>();
        }
        // Unlike options, a null value element is not tolerated, because toValueResource
        // dereferences it.
        return values.stream()
                .map(this::toValueResource)
                .collect(Collectors.toList());
    }

    /**
     * Converts a value object from the domain to a value resource.
     *
     * @param value to convert
     * @return Value resource
     */
    private ConfigurationResource.OptionResource.ValueResource toValueResource(Configuration.Option.Value value)
    {
        final ConfigurationResource.OptionResource.ValueResource resource = new ConfigurationResource.OptionResource.ValueResource();
        // A translation key takes precedence over the literal name.
        if (value.hasNameTranslationKey()) {
            resource.setName(translator.translateByKey(value.getNameTranslationKey()));
        } else {
            resource.setName(value.getName());
        }
        resource.setValue(value.getValue());
        return resource;
    }

    /**
     * Converts a list of dependencies objects from the domain to a list of dependency resource.
     *
     * @param dependencies to convert
     * @return List of dependency resources, empty if the provided dependencies were {@code null}
     */
    private static List<ConfigurationResource.OptionResource.DependencyResource> toDependencyResources(List<Configuration.Option.Dependency> dependencies)
    {
        if (dependencies == null) {
            return new ArrayList<>();
        }
        // A null dependency element fails in toDependencyResource, which dereferences it. This
        // conversion is static because it needs no translation.
        return dependencies.stream()
                .map(ConfigurationResourceAssembler::toDependencyResource)
                .collect(Collectors.toList());
    }

    /**
     * Converts a dependency object from the domain to a dependency resource.
     *
     * @param dependency to convert
     * @return Dependency resource
     */
    private static ConfigurationResource.OptionResource.DependencyResource toDependencyResource(Configuration.Option.Dependency dependency)
    {
        final ConfigurationResource.OptionResource.DependencyResource resource = new ConfigurationResource.OptionResource.DependencyResource();
        resource.setName(dependency.getName());
        resource.setSelectedValue(dependency.getSelectedValue());
        return resource;
    }
}
