// Stands in for the analytics service's event types.
package analytics;

public final class AnalyticsTypes {

    public enum Screen { SNIPPETS, STUDENT_SCREEN }

    public enum SubscriptionEvent { SEGMENTATION_ONBOARDING }

    public enum Provider { EMAIL }
}
