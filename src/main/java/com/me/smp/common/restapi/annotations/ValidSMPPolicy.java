package com.me.smp.common.restapi.annotations;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.smp.common.collections.SMPPolicyDataProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collections;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.Response;

/**
 * Marks a REST method whose {policyID} path parameter must name a policy of the type that is out
 * of the trash and, when policyStatus is given (0 or more), in that status. The check is made by
 * {@link Feature} when it is registered with the REST application; a request that fails it gets
 * 400 before the method runs. A policyID that is not a number is left to the method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidSMPPolicy {

    /** Policy.POLICY_TYPE the policy must have, e.g. "Device" or "TemporaryAccess". */
    String policyType();

    /** Policy.STATUS the policy must have; -1 for any. */
    int policyStatus() default -1;

    /** Registers the check for every resource method carrying the annotation. */
    class Feature implements DynamicFeature {

        @Override
        public void configure(ResourceInfo resourceInfo, FeatureContext context) {
            ValidSMPPolicy rule = resourceInfo.getResourceMethod().getAnnotation(ValidSMPPolicy.class);
            if (rule != null) {
                context.register(new Check(rule.policyType(), rule.policyStatus()));
            }
        }
    }

    /** The check of one annotated method. */
    class Check implements ContainerRequestFilter {

        private final String policyType;
        private final int policyStatus;

        Check(String policyType, int policyStatus) {
            this.policyType = policyType;
            this.policyStatus = policyStatus;
        }

        @Override
        public void filter(ContainerRequestContext requestContext) {
            String policyID = requestContext.getUriInfo().getPathParameters().getFirst("policyID");
            if (policyID == null || !policyID.matches("\\d{1,18}")) {
                return;
            }
            boolean valid = new SMPPolicyDataProvider().isPolicyAvailable(Collections.singletonList(Long.valueOf(policyID)), policyType, false,
                    policyStatus >= 0 ? policyStatus : null);
            if (!valid) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
                        "policyID provided is not a valid " + policyType + " policy", new String[0]);
            }
        }
    }
}
