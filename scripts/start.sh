#!/usr/bin/env bash
# Starts the feedback service: the databases, GreenMail (SMTP on localhost:3025) and the stand-in
# servers of stubs/ when they are not running yet, then the built jar with the shipped home folder.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mkdir -p target/run
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! listening 3025; then
  gm=target/run/greenmail-standalone.jar
  [ -f "$gm" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.13 \
    -DoutputDirectory=target/run -Dmdep.stripVersion=true
  nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled -Dgreenmail.api.port=3080 \
    -jar "$gm" > target/run/greenmail.log 2>&1 &
fi
# The OAuth sign-in provider and reCAPTCHA verifier stand-ins (feedback-oauth.properties and
# feedback-recaptcha.properties point at them).
listening 9091 || nohup java stubs/OAuthProviderStub.java 9091 > target/run/oauth-provider.log 2>&1 &
listening 9092 || nohup java stubs/RecaptchaVerifierStub.java 9092 > target/run/recaptcha.log 2>&1 &
# Stand-ins of stubs/: the text search service (feedback-text-search.properties) and the OpenAI API
# (feedback-openai.properties).
for standin in TextSearchServer:9100 OpenAiServer:9101; do
  listening "${standin#*:}" || nohup java "stubs/${standin%%:*}.java" "${standin#*:}" \
    > "target/run/${standin%%:*}.log" 2>&1 &
done
[ -f target/feedback-1.0.0-SNAPSHOT.jar ] || mvn -B -q package -DskipTests
# The cloud distribution: the enterprise one (no profile) stops at once without a licence key in the
# home folder, and no key is shipped.
exec java -Dfeedback.home=feedback-home -jar target/feedback-1.0.0-SNAPSHOT.jar \
  --spring.profiles.active="${FEEDBACK_PROFILE:-cloud}" "$@"
