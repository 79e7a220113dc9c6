<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:jcr="http://www.jcp.org/jcr/1.0" xmlns:nt="http://www.jcp.org/jcr/nt/1.0"
    xmlns:mix="http://www.jcp.org/jcr/mix/1.0" xmlns:nodes="http://www.nodes.de/nodes/1.0"
    xmlns:data="http://offset.nodes.com/data/1.0" exclude-result-prefixes="jcr nt mix nodes data">
    <xsl:import href="template-basic.xsl"/>
    <xsl:output method="html"/>

    <xsl:template match="/" ><xsl:apply-templates select="_NODE_TYPE_NAME_"/></xsl:template>

    <xsl:template name="_TEMPLATE_NAME_" match="_NODE_TYPE_NAME_">
        <div n-data="_NODE_TYPE_NAME_" n-id="{@jcr:uuid}">
            <p>
            </p>
        </div>
    </xsl:template>

</xsl:stylesheet>
