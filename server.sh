#!/usr/bin/env bash
# Runs the PubSys event generator and SAP resource adapter on Payara Server.
#   ./server.sh start   builds what it deploys, then does what deploy does
#   ./server.sh deploy  unpacks and starts Payara, creates the resources, deploys the RAR and the WAR
#   ./server.sh stop    stops Payara
set -euo pipefail
cd "$(dirname "$0")"
PAYARA=fish.payara.distributions:payara:5.2022.5:zip
ASADMIN=payara5/bin/asadmin

case "${1:-}" in
start)
    mvn -q -B package -DskipTests
    exec "$0" deploy
    ;;
deploy)
    if [ ! -d payara5 ]; then
        mvn -q -B -N dependency:copy -Dartifact=$PAYARA -DoutputDirectory=target
        unzip -q target/payara-*.zip
    fi
    $ASADMIN list-domains | grep -q "domain1 running" || $ASADMIN start-domain
    $ASADMIN list-jms-resources | grep -qx jms/PubSysConnectionFactory ||
        $ASADMIN create-jms-resource --restype javax.jms.ConnectionFactory jms/PubSysConnectionFactory
    $ASADMIN list-jms-resources | grep -qx jms/PubSysQueue ||
        $ASADMIN create-jms-resource --restype javax.jms.Queue --property Name=PubSysQueue jms/PubSysQueue
    # The SAP resource adapter, its pool and PubSys/SapDataSource, made anew on each deploy.
    if $ASADMIN list-applications | grep -q "^PubSysSapResourceAdapter "; then
        $ASADMIN undeploy --cascade=true PubSysSapResourceAdapter
    fi
    $ASADMIN deploy --name PubSysSapResourceAdapter 003_ResourceAdapter/target/PubSysSapResourceAdapter.rar
    $ASADMIN create-connector-connection-pool --raname PubSysSapResourceAdapter \
        --connectiondefinition javax.sql.DataSource PubSysSapPool
    $ASADMIN create-connector-resource --poolname PubSysSapPool PubSys/SapDataSource
    $ASADMIN deploy --force=true --name eventgenerator --contextroot eventgenerator 001_eventgenerator/target/eventgenerator.war
    echo "Manager page: http://localhost:8080/eventgenerator/"
    ;;
stop)
    $ASADMIN stop-domain
    ;;
*)
    echo "usage: $0 start|deploy|stop" >&2
    exit 2
    ;;
esac
