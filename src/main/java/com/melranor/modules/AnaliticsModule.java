package com.melranor.modules;

import dagger.Module;

/**
 * Nothing injected needs an analytics binding: the code reaches Firebase Analytics through the
 * application.
 */
@Module
public class AnaliticsModule {
}
