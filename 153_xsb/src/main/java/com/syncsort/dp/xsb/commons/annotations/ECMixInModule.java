/*
 * Hooks a serializer modifier into Jackson so that every bean class carrying ECMixIn gets a
 * MixInSerializer instead of its usual serializer. That serializer copies the mapper doing the
 * writing, adds the class's mix-in pairs and writes the value with that copy. The copy's shared
 * attributes name the class it writes and the copy itself. They stop the copy from wrapping the
 * same class again, and they let annotated classes nested inside start from the copy, so outer
 * mix-ins stay in force.
 */
package com.syncsort.dp.xsb.commons.annotations;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.stereotype.Component;

/**
 * Applies {@link ECMixIn}: a class so annotated is written by a copy of the current ObjectMapper that
 * carries its mix-ins (pairs of target and mix-in class), so the mix-ins hold for it and what it holds.
 */
@Component
public class ECMixInModule extends SimpleModule {

	private static final long serialVersionUID = 1L;

	/** The attributes naming the class that a copy already writes with its mix-ins, and that copy. */
	private static final String WRITING = ECMixInModule.class.getName();
	private static final String MAPPER = WRITING + ".mapper";

	public ECMixInModule() {
		super("ECMixInModule");
		setSerializerModifier(new BeanSerializerModifier() {
			private static final long serialVersionUID = 1L;

			@Override
			public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription description,
					JsonSerializer<?> serializer) {
				Class<?> type = description.getBeanClass();
				ECMixIn mixIn = type.getAnnotation(ECMixIn.class);
				// The copy keeps this modifier, so without this check it would wrap the same class
				// again and recurse without end; inside the copy, the class named by WRITING gets
				// the plain bean serializer.
				if (mixIn == null || type.equals(config.getAttributes().getAttribute(WRITING))) {
					return serializer;
				}
				return new MixInSerializer(type, mixIn.classes());
			}
		});
	}

	private static final class MixInSerializer extends JsonSerializer<Object> {

		private final Class<?> type;
		private final Class<?>[] pairs;
		private final Map<ObjectMapper, ObjectWriter> writers = new WeakHashMap<>();

		MixInSerializer(Class<?> type, Class<?>[] pairs) {
			this.type = type;
			this.pairs = pairs;
		}

		@Override
		public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
			// Inside a copy, the MAPPER attribute yields that copy, so a nested annotated class
			// builds on the outer mix-ins. At top level the codec of the generator is the mapper
			// that started the write.
			ObjectMapper base = (ObjectMapper) (provider.getAttribute(MAPPER) != null ? provider.getAttribute(MAPPER)
					: generator.getCodec());
			ObjectWriter writer;
			// WeakHashMap is not thread-safe, hence the lock; its weak keys let a writer be
			// dropped once its base mapper is no longer reachable.
			synchronized (writers) {
				writer = writers.computeIfAbsent(base, this::writerFor);
			}
			writer.writeValue(generator, value);
		}

		private ObjectWriter writerFor(ObjectMapper base) {
			ObjectMapper mapper = base.copy();
			// Reads the array two entries at a time; an odd last entry has no partner and is
			// skipped, e.g. {A, AMix, B} adds only A with AMix.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				mapper.addMixIn(pairs[i], pairs[i + 1]);
			}
			// WRITING stops modifySerializer from wrapping this type again; MAPPER hands this copy
			// to nested MixInSerializers as their base.
			mapper.setDefaultAttributes(ContextAttributes.getEmpty().withSharedAttribute(WRITING, type)
					.withSharedAttribute(MAPPER, mapper));
			return mapper.writerFor(type);
		}
	}
}
