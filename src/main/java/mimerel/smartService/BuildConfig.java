package mimerel.smartService;

public final class BuildConfig {

}
