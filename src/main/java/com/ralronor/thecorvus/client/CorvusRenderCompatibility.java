/*
 * Detects whether a shader pack is active and whether a buffer source is of a kind the custom
 * render path can write to. The detection method is chosen once at class load: the Iris API when
 * Oculus or Iris is loaded, otherwise the OptiFine shaders field, and it falls back to reporting
 * shaders as active whenever a lookup fails.
 */
package com.ralronor.thecorvus.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.fml.ModList;

final class CorvusRenderCompatibility {
	private static final BooleanSupplier SHADERS = shaderProbe();

	private static BooleanSupplier shaderProbe() {
		ModList mods = ModList.get();
		// ModList can be null this early, in which case the Iris check is skipped.
		boolean iris = mods != null && (mods.isLoaded("oculus") || mods.isLoaded("iris"));
		if (iris) {
			// Both API class names are tried; the first that resolves with all three methods is
			// used.
			for (String name : new String[] {"net.irisshaders.iris.api.v0.IrisApi", "net.coderbot.iris.api.v0.IrisApi"}) {
				try {
					Class<?> type = Class.forName(name);
					Method get = type.getMethod("getInstance");
					Method active = type.getMethod("isShaderPackInUse");
					Method shadow = type.getMethod("isRenderingShadowPass");
					return () -> {
						try {
							Object api = get.invoke(null);
							// Being in a shadow pass counts as active too, and any invocation
							// failure reports true.
							return (boolean) active.invoke(api) || (boolean) shadow.invoke(api);
						} catch (ReflectiveOperationException ex) {
							return true;
						}
					};
				} catch (ReflectiveOperationException ignored) {
				}
			}
			// Iris or Oculus is loaded but neither API resolved, so shaders are always treated as
			// active.
			return () -> true;
		}
		try {
			// The class is looked up without initialising it, and a missing class means no
			// OptiFine, hence false.
			Field field = Class.forName("net.optifine.shaders.Shaders", false,
					CorvusRenderCompatibility.class.getClassLoader()).getField("shaderPackLoaded");
			return () -> {
				try {
					return field.getBoolean(null);
				} catch (ReflectiveOperationException ex) {
					return true;
				}
			};
		} catch (ClassNotFoundException ignored) {
			return () -> false;
		} catch (ReflectiveOperationException ignored) {
			// The class exists but the field cannot be read, so shaders are assumed active.
			return () -> true;
		}
	}

	static boolean shadersActive() {
		return SHADERS.getAsBoolean();
	}

	static boolean ordinaryBuffers(MultiBufferSource buffers) {
		// The exact vanilla class is accepted even with shaders on; subclasses fall through to the
		// checks below.
		if (buffers.getClass() == MultiBufferSource.BufferSource.class) return true;
		if (shadersActive()) return false;
		// Without a shader pack, only these named batching sources are also accepted.
		return switch (buffers.getClass().getName()) {
			case "net.raphimc.immediatelyfast.feature.core.BatchableBufferSource",
					"net.irisshaders.batchedentityrendering.impl.FullyBufferedMultiBufferSource",
					"net.irisshaders.batchedentityrendering.impl.FullyBufferedMultiBufferSource$UnflushableWrapper",
					"net.irisshaders.batchedentityrendering.impl.OldFullyBufferedMultiBufferSource" -> true;
			default -> false;
		};
	}
}
